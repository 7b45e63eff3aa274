package com.lorsalin.takingtaxi.model;

/**
 * A date split into its shown parts: the date, the weekday and the time of day.
 */
public class TimeEntity {
    private String year;
    private String week;
    private String hour;

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }
}
