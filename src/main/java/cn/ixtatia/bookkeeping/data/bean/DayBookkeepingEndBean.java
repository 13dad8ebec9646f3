/*
 * Pairs a day label with a count. With no @JsonProperty, Jackson uses the field names dayTime and
 * size as the keys.
 */
package cn.ixtatia.bookkeeping.data.bean;

public class DayBookkeepingEndBean extends BaseBean {

    private String dayTime;
    private int size;

    public String getDayTime() {
        return dayTime;
    }

    public int getSize() {
        return size;
    }

    public void setDayTime(String dayTime) {
        this.dayTime = dayTime;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
