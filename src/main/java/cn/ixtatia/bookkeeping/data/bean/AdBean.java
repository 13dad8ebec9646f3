/*
 * Holds one ad copy as read from JSON. Jackson maps each snake_case key, such as begin_time or
 * plan_image, onto the matching camelCase field through @JsonProperty. The nested PlanImageBean
 * carries the image reference with its width and height. Every field is reached only through plain
 * getters and setters, with no checks, so a field missing from the JSON stays null, or 0 for the
 * image sizes.
 */
package cn.ixtatia.bookkeeping.data.bean;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 一个广告文案对象
 */
public class AdBean extends BaseBean {
    /**
     * Both time bounds are kept as raw strings. Nothing here parses or compares them, so their
     * format is whatever the source sends.
     */
    @JsonProperty("begin_time")
    private String beginTime;
    @JsonProperty("end_time")
    private String endTime;
    /**
     * Boxed Long, so an ad whose JSON has no id keeps null here rather than 0. Unboxing it into a
     * long would then throw.
     */
    private Long id;
    @JsonProperty("local_id")
    private String localId;
    @JsonProperty("plan_auth")
    private String planAuth;
    @JsonProperty("plan_content")
    private String planContent;
    @JsonProperty("plan_extra")
    private String planExtra;
    @JsonProperty("plan_h5")
    private String planH5;
    @JsonProperty("plan_image")
    private PlanImageBean planImage;
    @JsonProperty("plan_name")
    private String planName;
    @JsonProperty("plan_name_show")
    private String planNameShow;

    /**
     * Implements Serializable itself because AdBean is serializable through BaseBean. Java
     * serialization of an AdBean with a non-null planImage would fail if this nested type were not
     * serializable.
     */
    public static class PlanImageBean implements Serializable {
        /**
         * Width and height are primitive ints, so they read 0 when the JSON omits them. No unit is
         * fixed here.
         */
        private int h;
        private String image;
        private int w;

        public int getH() {
            return h;
        }

        public String getImage() {
            return image;
        }

        public int getW() {
            return w;
        }

        public void setH(int h) {
            this.h = h;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setW(int w) {
            this.w = w;
        }
    }
    /**
     * Kept as a string, unlike the int showType of AdPlanBean.
     */
    @JsonProperty("plan_show_type")
    private String planShowType;

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public Long getId() {
        return id;
    }

    public String getLocalId() {
        return localId;
    }

    public String getPlanAuth() {
        return planAuth;
    }

    public String getPlanContent() {
        return planContent;
    }

    public String getPlanExtra() {
        return planExtra;
    }

    public String getPlanH5() {
        return planH5;
    }

    public PlanImageBean getPlanImage() {
        return planImage;
    }

    public String getPlanName() {
        return planName;
    }

    public String getPlanNameShow() {
        return planNameShow;
    }

    public String getPlanShowType() {
        return planShowType;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public void setPlanAuth(String planAuth) {
        this.planAuth = planAuth;
    }

    public void setPlanContent(String planContent) {
        this.planContent = planContent;
    }

    public void setPlanExtra(String planExtra) {
        this.planExtra = planExtra;
    }

    public void setPlanH5(String planH5) {
        this.planH5 = planH5;
    }

    public void setPlanImage(PlanImageBean planImage) {
        this.planImage = planImage;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public void setPlanNameShow(String planNameShow) {
        this.planNameShow = planNameShow;
    }

    public void setPlanShowType(String planShowType) {
        this.planShowType = planShowType;
    }
}
