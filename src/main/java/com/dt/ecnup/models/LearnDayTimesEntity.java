/*
 * Serializable record of study time for one day: the day as a string and the time spent as a count
 * of seconds.
 */
package com.dt.ecnup.models;

import java.io.Serializable;

public class LearnDayTimesEntity implements Serializable {
    private static final long serialVersionUID = -2241456893161077533L;
    private String day; // 日期
    private long seconds; // 时间 seconds

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public long getSeconds() {
        return seconds;
    }

    public void setSeconds(long seconds) {
        this.seconds = seconds;
    }


}
