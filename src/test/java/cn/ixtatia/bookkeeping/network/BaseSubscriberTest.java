package cn.ixtatia.bookkeeping.network;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import cn.ixtatia.bookkeeping.app.RxBus;
import cn.ixtatia.bookkeeping.data.bean.BaseResponse;
import cn.ixtatia.bookkeeping.data.bean.RxMessages;
import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BaseSubscriberTest {

    /** What the subscriber reported ("ok" or "code:msg") and the bus types posted meanwhile. */
    private static String route(Flowable<BaseResponse<String>> answer, List<Integer> posted) {
        StringBuilder result = new StringBuilder();
        Disposable bus = RxBus.getInstance().observable().subscribe(o -> posted.add(((RxMessages) o).getType()));
        answer.subscribe(new BaseSubscriber<BaseResponse<String>>() {
            @Override
            public void onSuccess(BaseResponse<String> response) {
                result.append("ok");
            }

            @Override
            public void onFailure(String code, String msg) {
                result.append(code).append(':').append(msg);
            }
        });
        bus.dispose();
        return result.toString();
    }

    private static String route(String code, List<Integer> posted) {
        BaseResponse<String> response = new BaseResponse<>();
        response.setCode(code);
        response.setMsg("m" + code);
        return route(Flowable.just(response), posted);
    }

    @Test
    public void codesAreRoutedToSuccessLogoutBookReloadOrFailure() {
        List<Integer> posted = new ArrayList<>();
        assertEquals("ok", route("0000", posted));
        assertEquals("ok", route("0", posted));
        assertEquals("[]", posted.toString());

        assertEquals("2001:m2001", route("2001", posted));
        assertEquals("0006:m0006", route("0006", posted));
        assertEquals("[23, 23]", posted.toString());

        posted.clear();
        assertEquals("030019:你不是该账本成员！", route("030019", posted));
        assertEquals("030000:你不是该账本成员！", route("030000", posted));
        assertEquals("[53, 53]", posted.toString());

        posted.clear();
        assertEquals("1234:m1234", route("1234", posted));
        assertEquals("0003:网络不给力,请检查网络后重试", route(Flowable.error(new IOException("down")), posted));
        assertEquals("[]", posted.toString());
    }
}
