package cn.ixtatia.bookkeeping.json;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.ixtatia.bookkeeping.data.bean.BookBean;

import static org.junit.Assert.assertEquals;

public class JsonUtilsTest {

    @Test
    public void beansRoundTripInSnakeCaseAndUnknownKeysAreSkipped() throws Exception {
        BookBean book = new BookBean();
        book.setId(3);
        book.setTypeName("日常");
        String json = JsonUtils.toJson(Arrays.asList(book));
        assertEquals(true, json.contains("\"type_name\":\"日常\""));
        List<BookBean> back = JsonUtils.parseList(json.replace("{", "{\"extra\":1,"), BookBean.class);
        assertEquals(book, back.get(0));
        assertEquals("日常", back.get(0).getTypeName());
    }

    @Test
    public void deepParsingOpensJsonStringsInMapsAndInLists() throws Exception {
        String inList = JsonUtils.toJson(Arrays.asList(JsonUtils.toJson(Collections.singletonMap("c", 2)), "x"));
        Map<String, Object> outer = new HashMap<>();
        outer.put("a", JsonUtils.toJson(Collections.singletonMap("b", 1)));
        outer.put("l", inList);
        Map<String, Object> map = JsonUtils.parseMapDeep(JsonUtils.toJson(outer));
        assertEquals(1, ((Map<?, ?>) map.get("a")).get("b"));
        List<?> list = (List<?>) map.get("l");
        assertEquals(2, ((Map<?, ?>) list.get(0)).get("c"));
        assertEquals("x", list.get(1));
    }
}
