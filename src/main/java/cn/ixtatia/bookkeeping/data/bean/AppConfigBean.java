/*
 * Bundles the app configuration read from JSON: the ad plan, the upload switch, the default
 * categories, the image service address and the book logo list. It only stores what Jackson fills
 * in, so each list or object is null when its key is absent.
 */
package cn.ixtatia.bookkeeping.data.bean;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class AppConfigBean extends BaseBean {
    /**
     * 广告对象
     */
    private AdPlanBean ad;
    /**
     * 上报开关
     */
    @JsonProperty("need_upload")
    private String appSwitch;
    /**
     * 默认分类
     */
    @JsonProperty("default_types")
    private List<BookTypeBean> defaultTypes;
    /**
     * 图片服务地址
     */
    @JsonProperty("img_service")
    private String imgService;
    /**
     * 账本logo列表
     */
    private List<BookLogoBean> logos;

    public AdPlanBean getAd() {
        return ad;
    }

    /**
     * The switch arrives from need_upload as a string rather than a boolean, so callers must
     * compare its text.
     */
    public String getAppSwitch() {
        return appSwitch;
    }

    public List<BookTypeBean> getDefaultTypes() {
        return defaultTypes;
    }

    public String getImgService() {
        return imgService;
    }

    public List<BookLogoBean> getLogos() {
        return logos;
    }

    public void setAd(AdPlanBean ad) {
        this.ad = ad;
    }

    public void setAppSwitch(String appSwitch) {
        this.appSwitch = appSwitch;
    }

    public void setDefaultTypes(List<BookTypeBean> defaultTypes) {
        this.defaultTypes = defaultTypes;
    }

    public void setImgService(String imgService) {
        this.imgService = imgService;
    }

    public void setLogos(List<BookLogoBean> logos) {
        this.logos = logos;
    }
}
