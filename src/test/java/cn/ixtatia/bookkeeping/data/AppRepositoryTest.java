package cn.ixtatia.bookkeeping.data;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.ixtatia.bookkeeping.data.bean.MessageBean;
import cn.ixtatia.bookkeeping.data.source.AppRepository;

import static cn.ixtatia.bookkeeping.data.StandIn.SERVER;
import static cn.ixtatia.bookkeeping.data.StandIn.ok;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppRepositoryTest {

    private final AppRepository app = AppRepository.INSTANCE;

    @Before
    public void setUp() throws Exception {
        StandIn.pointApp();
    }

    @Test
    public void editNameWithoutSessionAnswers2001() {
        assertEquals("2001", app.editName("x").blockingFirst().getCode());
    }

    @Test
    public void loadMessageHasPagesOfTwentyNewestFirst() {
        for (int i = 1; i <= 21; i++) {
            SERVER.addMessage("m" + i, "", "", i * 1000L);
        }
        List<MessageBean> first = ok(app.loadMessage(1).blockingFirst());
        assertEquals(20, first.size());
        assertEquals("m21", first.get(0).getContent());
        List<MessageBean> second = ok(app.loadMessage(2).blockingFirst());
        assertEquals("m1", second.get(0).getContent());
        assertEquals(1000L, second.get(0).getTime());
    }
}
