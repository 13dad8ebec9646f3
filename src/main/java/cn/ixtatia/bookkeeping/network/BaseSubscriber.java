/*
 * Base subscriber that sorts every response by its code string. A code of "0000" or "0" goes to
 * onSuccess. Certain codes first post an RxBus message, AUTO_LOGIN_OUT or BOOK_NEED_RELOAD, and
 * then call onFailure. Any other code goes to onFailure with the server's message. Subclasses
 * implement only the two callbacks.
 */
package cn.ixtatia.bookkeeping.network;

import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.android.BookkeepingApplication;
import cn.ixtatia.bookkeeping.app.RxBus;
import cn.ixtatia.bookkeeping.data.bean.BaseResponse;
import cn.ixtatia.bookkeeping.data.bean.RxMessages;

import io.reactivex.subscribers.DisposableSubscriber;

public abstract class BaseSubscriber<T extends BaseResponse> extends DisposableSubscriber<T> {


    @Override
    public void onNext(T response) {
        String code = response.getCode();
        if ("0000".equals(code) || "0".equals(code)) {
            onSuccess(response);
        } else if ("2001".equals(code)) {

            // The bus post happens before onFailure, so listeners are notified even if the
            // subclass callback throws.
            RxBus.getInstance().post(new RxMessages(RxMessages.AUTO_LOGIN_OUT));
            onFailure(response.getCode(), response.getMsg());
        } else if ("0006".equals(code)) {

            RxBus.getInstance().post(new RxMessages(RxMessages.AUTO_LOGIN_OUT));
            onFailure(response.getCode(), response.getMsg());
        } else if ("030019".equals(code)) {//你不是该账本成员

            RxBus.getInstance().post(new RxMessages(RxMessages.BOOK_NEED_RELOAD));
            // For this code the server message is replaced by a fixed one.
            onFailure(response.getCode(), "你不是该账本成员！");
        } else if ("030000".equals(code)) {//你不是该账本成员
            RxBus.getInstance().post(new RxMessages(RxMessages.BOOK_NEED_RELOAD));
            onFailure(response.getCode(), "你不是该账本成员！");
        } else{
            onFailure(response.getCode(), response.getMsg());
        }
    }

    @Override
    public void onComplete() {

    }

    /**
     * Every stream error, whatever its type, becomes code "0003" with the app's network_error
     * string. The original throwable is only printed.
     */
    @Override
    public void onError(Throwable e) {

        System.out.println("BaseSubscriber error : " + e.toString());
        onFailure("0003", BookkeepingApplication.getInstance().getString(R.string.network_error));
    }


    public abstract void onSuccess(T response);

    public abstract void onFailure(String code, String msg);



}
