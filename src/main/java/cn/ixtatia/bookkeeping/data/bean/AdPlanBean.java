/*
 * Describes one ad plan: its id and name, the AdBean copies read from the JSON key plan, and
 * display settings such as how many times and in what way to show them. The fields are plain data
 * that Jackson fills and callers read through getters, with no logic of their own.
 */
package cn.ixtatia.bookkeeping.data.bean;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * 广告计划
 */
public class AdPlanBean extends BaseBean {
    /**
     * Primitive long, so a missing id reads as 0, unlike the boxed Long id of AdBean.
     */
    private long id;
    private String name;
    @JsonProperty("plan")
    private List<AdBean> plans; //当前广告计划的所有广告文案列表
    private String remarks;
    /**
     * A count carried as a string, which callers must parse themselves.
     */
    @JsonProperty("show_num")
    private String showNum;
    @JsonProperty("local_show_type")
    private int showType; //展示方式
    private String tip;
    @JsonProperty("tip_h5")
    private String tipH5;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<AdBean> getPlans() {
        return plans;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getShowNum() {
        return showNum;
    }

    public int getShowType() {
        return showType;
    }

    public String getTip() {
        return tip;
    }

    public String getTipH5() {
        return tipH5;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlans(List<AdBean> plans) {
        this.plans = plans;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setShowNum(String showNum) {
        this.showNum = showNum;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setTipH5(String tipH5) {
        this.tipH5 = tipH5;
    }
}
