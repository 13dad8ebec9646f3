/*
 * Jackson helpers that write objects to JSON and read JSON strings into objects, lists, untyped
 * maps and maps of a given class. Most methods share one ObjectMapper, while toJsonNonNull and
 * parseMap each build their own. parseMapDeep, parseMapWith and parseListDeep recurse into one
 * another. Any string value that begins with "[" or "{" is parsed again as a list or map, so JSON
 * stored inside string fields comes back as nested structures. Jackson exceptions propagate to
 * callers, except in toJsonString, which returns "" instead.
 */
package cn.ixtatia.bookkeeping.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JsonUtils {
    /**
     * parseObject changes this shared mapper's configuration, and that setting then applies to
     * every later read through it.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private JsonUtils() {
    }

    public static ObjectMapper getMapper() {
        return MAPPER;
    }

    /**
     * 对象转换成JSON字符串（忽略空字段）
     */
    public static String toJsonNonNull(Object object) throws Exception {
        // A separate mapper leaves null fields out of the output without changing the shared one.
        ObjectMapper mapper = new ObjectMapper();
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        return mapper.writeValueAsString(object);
    }

    /**
     * JSON字符串转换成对象
     */
    public static <T> T parseObject(String text, Class<T> clazz) throws Exception {
        // This lets a single value fill a collection field: "tags":"a" reads as a one-element list
        // ["a"].
        MAPPER.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
        return MAPPER.readValue(text, clazz);
    }

    /**
     * 对象转换成JSON字符串
     */
    public static String toJson(Object object) throws Exception {
        return MAPPER.writeValueAsString(object);
    }

    /**
     * 解析成map
     */
    public static <T> Map<String, Object> parseMap(String json) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        return mapper.readValue(json, Map.class);
    }

    /**
     * 解析json成map，map的值是class
     *
     * @param json  带解析的json字符串
     * @param clazz 对应的类名
     */
    public static <T> Map<String, T> parseMapOfClass(String json, Class<T> clazz) throws Exception {
        // T is erased here, so Jackson reads each value untyped, as a map. Each value must be a
        // JSON object, which convertMap then turns into clazz: {"a":{"id":1}} becomes key "a"
        // mapped to a clazz instance with id 1.
        Map<String, Map<String, Object>> origMap = (Map) MAPPER.readValue(json, new TypeReference<Map<String, T>>() {
        });
        Map<String, T> retMap = new HashMap<>();
        Set<Map.Entry<String, Map<String, Object>>> entries = origMap.entrySet();
        for (Map.Entry<String, Map<String, Object>> entry : entries) {
            retMap.put(entry.getKey(), convertMap(entry.getValue(), clazz));
        }
        return retMap;
    }

    private static List<Object> parseListDeep(String json, ObjectMapper mapper) throws Exception {
        if (json == null) {
            return null;
        }
        // Only string elements are checked. Elements that Jackson already parsed as lists or maps
        // are kept as they are.
        List<Object> list = mapper.readValue(json, List.class);
        for (int i = 0; i < list.size(); i++) {
            Object o = list.get(i);
            if (o != null && o instanceof String) {
                String s = (String) o;
                if (s.startsWith("[")) {
                    list.set(i, parseListDeep(s, mapper));
                } else if (o.toString().startsWith("{")) {
                    list.set(i, parseMapWith(s, mapper));
                }
            }
        }
        return list;
    }

    public static Map<String, Object> parseMapDeep(String json) throws Exception {
        return parseMapWith(json, MAPPER);
    }

    private static Map<String, Object> parseMapWith(String json, ObjectMapper mapper) throws Exception {
        if (json == null) {
            return null;
        }
        Map<String, Object> map = mapper.readValue(json, Map.class);
        Set<Map.Entry<String, Object>> entries = map.entrySet();
        // put on an existing key only replaces its value, so it does not disturb this iteration
        // over entrySet.
        for (Map.Entry<String, Object> entry : entries) {
            Object o = entry.getValue();
            if (o != null && o instanceof String) {
                String s = (String) o;
                // For example, {"items":"[1,2]"} ends up with items holding the list [1, 2]
                // instead of the string.
                if (s.startsWith("[")) {
                    List<Object> objects = parseListDeep(s, mapper);
                    map.put(entry.getKey(), objects);
                } else if (s.startsWith("{")) {
                    Map<String, Object> objectMap = parseMapWith(s, mapper);
                    map.put(entry.getKey(), objectMap);
                }
            }
        }
        return map;
    }

    /**
     * 解析json成集合内的元素
     *
     * @param <T>        元素的类型范型
     * @param json       待解析的json字符串
     * @param clazz      元素的类型
     * @return 集合
     * @throws Exception e
     */
    public static <T> List<T> parseList(String json, Class<T> clazz) throws Exception {
        // Building ArrayList<clazz> makes Jackson produce typed elements instead of plain maps.
        JavaType type = constructParametricType(ArrayList.class, clazz);
        return MAPPER.readValue(json, type);
    }

    public static JavaType constructParametricType(Class<?> parametrized, Class<?>... parameterClasses) {
        return MAPPER.getTypeFactory().constructParametricType(parametrized, parameterClasses);
    }

    /**
     * 转化成具体的类
     */
    public static <T> T convertMap(Map map, Class<T> cls) {
        return MAPPER.convertValue(map, cls);
    }

    public static String toJsonString(Map map) {
        try {
            return MAPPER.writeValueAsString(map);
        } catch (Exception e) {
            // On failure the stack trace is printed and the method falls through to return an
            // empty string.
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 转化成具体的类
     */
    public static <T> T convertValue(Object fromValue, Class<T> toValueType) {
        return MAPPER.convertValue(fromValue, toValueType);
    }
}
