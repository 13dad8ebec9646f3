package cn.ixtatia.bookkeeping.network;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import cn.ixtatia.bookkeeping.app.Md5Util;
import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;
import cn.ixtatia.bookkeeping.data.source.local.PreferenceLocalDataSource;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's own client (ClientManager) with a last interceptor that answers in place of the server.
 */
@RunWith(RobolectricTestRunner.class)
public class InterceptorsTest {

    private final List<Request> sent = new ArrayList<>();
    private String setCookie;
    private OkHttpClient client;

    @Before
    public void setUp() {
        PreferenceLocalDataSource.INSTANCE.saveCookie("");
        client = ClientManager.INSTANCE.getClient().newBuilder().addInterceptor(chain -> {
            sent.add(chain.request());
            Response.Builder answer = new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                    .code(200).message("OK").body(ResponseBody.create(MediaType.parse("application/json"), "{}"));
            if (setCookie != null) {
                answer.addHeader("Set-Cookie", setCookie);
            }
            return answer.build();
        }).build();
    }

    private Request post(String path, RequestBody body) throws Exception {
        client.newCall(new Request.Builder().url("http://127.0.0.1/" + path.substring(1)).post(body).build()).execute().close();
        return sent.get(sent.size() - 1);
    }

    private static Map<String, String> fields(Request request) {
        Map<String, String> fields = new TreeMap<>();
        FormBody body = (FormBody) request.body();
        for (int i = 0; i < body.size(); i++) {
            fields.put(body.name(i), body.value(i));
        }
        return fields;
    }

    @Test
    public void signedPathsCarryTimestampAndSignOverSortedFields() throws Exception {
        for (String path : new String[]{"/api/v1/user/verification", "/api/v1/user/login"}) {
            Map<String, String> fields = fields(post(path, new FormBody.Builder().add("mobile", "13800000000").build()));
            String sign = fields.remove("sign");
            StringBuilder expected = new StringBuilder();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                expected.append(field.getKey()).append('=').append(field.getValue()).append('&');
            }
            expected.append("key=").append(SignInterceptor.SIGN_KEY);
            assertTrue(fields.containsKey("timestamp"));
            assertEquals(path, Md5Util.md5(expected.toString()), sign);
        }
        assertFalse(fields(post("/api/v1/book/list", new FormBody.Builder().build())).containsKey("sign"));
    }

    @Test
    public void commonFieldsGoIntoFormMultipartAndEmptyBodies() throws Exception {
        Map<String, String> form = fields(post("/api/v1/book/remove", new FormBody.Builder().add("book_id", "7").build()));
        assertEquals("7", form.get("book_id"));
        assertEquals("10001", form.get("app_id"));
        assertEquals("1.2.1", form.get("app_version"));
        assertEquals("yyb", form.get("union"));
        assertEquals("Android", form.get("platform"));
        assertEquals(PreferenceRepository.INSTANCE.getDevicesId(), form.get("device_id"));
        assertFalse(form.get("device_id").isEmpty());

        Request multipart = post("/api/v1/user/edit/avatar", new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("avatar", "a.png").build());
        Buffer buffer = new Buffer();
        multipart.body().writeTo(buffer);
        String text = buffer.readUtf8();
        assertEquals(6, ((MultipartBody) multipart.body()).parts().size());
        assertTrue(text.contains("name=\"platform\"") && text.contains("Android") && text.contains("a.png"));

        Request empty = post("/api/v1/book/list", RequestBody.create(null, new byte[0]));
        assertEquals("yyb", fields(empty).get("union"));
    }

    @Test
    public void sessionCookieIsSavedFromSetCookieAndSentBack() throws Exception {
        assertNull(post("/api/v1/book/list", new FormBody.Builder().build()).header("Cookie"));
        setCookie = "other=1";
        post("/api/v1/book/list", new FormBody.Builder().build());
        assertNull(post("/api/v1/book/list", new FormBody.Builder().build()).header("Cookie"));
        setCookie = "bkId=abc; Path=/";
        post("/api/v1/user/login", new FormBody.Builder().add("mobile", "1").build());
        setCookie = null;
        assertEquals("bkId=abc; Path=/;", post("/api/v1/book/list", new FormBody.Builder().build()).header("Cookie"));
    }
}
