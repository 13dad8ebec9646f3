/*
 * Holds the current main ad and turns ad link strings into navigation. startAdDetail parses a URI
 * and picks an action by its scheme and authority. Market links go to ApkInstaller with a query
 * parameter, and a view link to package_collection does nothing. Every other scheme is handed to
 * the system as an ACTION_VIEW intent. The ad field is shared static state with no
 * synchronization, written and read only through its setter and getter.
 */
package cn.ixtatia.bookkeeping.data.source.remote;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.ixtatia.base.util.LogUtil;
import cn.ixtatia.bookkeeping.app.ApkInstaller;
import cn.ixtatia.bookkeeping.data.bean.AdBean;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

public class AdHelp {
    private static AdBean mMainAddAd;
    public static boolean isHttpUrl(String adUrl) {
        return !TextUtils.isEmpty(adUrl) && (adUrl.contains("http://") || adUrl.contains("https://"));
    }

    public static Flowable<AdBean> loadLocalAd(){
        return Flowable.create(new FlowableOnSubscribe<AdBean>() {
            @Override
            public void subscribe(FlowableEmitter<AdBean> emitter) throws Exception {

            }
        }, BackpressureStrategy.BUFFER);
    }

    public static AdBean getMainAddAd() {
        return mMainAddAd;
    }

    public static void setMainAddAd(AdBean adBean) {
        mMainAddAd = adBean;
    }

    public static void main(String[] args) {

    }

    /**
     * Returns quietly on an empty string or on a URI with no scheme. The whole dispatch sits in a
     * try block, so a parse failure or an activity that cannot start is only logged.
     */
    public static void startAdDetail(Context context, String uriString) {
        if (TextUtils.isEmpty(uriString)) {
            return;
        }
        try {
            Uri uri = Uri.parse(uriString);
            final String scheme = uri.getScheme();
            if (TextUtils.isEmpty(scheme)) {
                return;
            }

            final String host = uri.getAuthority();
            switch (scheme) {
                case "view":
                    if ("package_collection".equals(host)){
                    }

                    break;
                case "market":
                    if ("details".equals(host)) {
                        String appId = uri.getQueryParameter("id");
                        ApkInstaller.openDetail(context, appId, "");
                    } else if ("search".equals(host)) {
                        String keyword = uri.getQueryParameter("q");
                        ApkInstaller.openSearch(context, "", keyword);
                    }
                    break;
                // These named cases fall through to default and share the generic view-intent
                // path.
                case "mqq":
                case "weixin":
                case "alipay":
                case "tmall":
                case "taobao":
                case "sinaweibo":
                default:
                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    intent.setData(uri);
                    context.startActivity(intent);
                    break;
            }
        } catch (Exception e) {
            LogUtil.error("ad uri error");
        }
    }
}
