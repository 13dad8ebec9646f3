package cn.ixtatia.bookkeeping.json;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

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
}
