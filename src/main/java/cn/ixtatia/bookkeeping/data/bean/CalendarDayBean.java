/*
 * One cell of a month calendar read from JSON: day number, week label, the date as timeStr, a
 * today flag and that day's DayBookkeepingBean. Equality and hash go by timeStr only, so a freshly
 * parsed day matches one already held when the dates agree.
 */
package cn.ixtatia.bookkeeping.data.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Days are equal when their timeStr (yyyyMMdd) is equal, so indexOf finds a day by its date.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CalendarDayBean extends BaseBean {
    private int day;
    private String week;
    @JsonProperty("time_str")
    private String timeStr;
    /**
     * Jackson binds today through isToday and setToday, since a boolean getter with the is prefix
     * names the same property.
     */
    private boolean today;
    /**
     * Stays null when the reply gives this day no bookkeeping key.
     */
    private DayBookkeepingBean bookkeeping;

    public DayBookkeepingBean getBookkeeping() {
        return bookkeeping;
    }

    public int getDay() {
        return day;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public boolean isToday() {
        return today;
    }

    public String getWeek() {
        return week;
    }

    public void setBookkeeping(DayBookkeepingBean bookkeeping) {
        this.bookkeeping = bookkeeping;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setTimeStr(String timeStr) {
        this.timeStr = timeStr;
    }

    public void setToday(boolean today) {
        this.today = today;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    /**
     * day, week, today and bookkeeping are ignored, so a day carrying new entries still equals its
     * old copy; two days with null timeStr also count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CalendarDayBean calendarDayBean = (CalendarDayBean) o;
        return timeStr != null ? timeStr.equals(calendarDayBean.timeStr) : calendarDayBean.timeStr == null;
    }

    /**
     * Matches equals: the same timeStr gives the same hash, and a null timeStr hashes to 0.
     */
    @Override
    public int hashCode() {
        return timeStr != null ? timeStr.hashCode() : 0;
    }
}
