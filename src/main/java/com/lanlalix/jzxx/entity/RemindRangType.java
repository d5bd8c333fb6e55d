/*
 * String constants naming a repeat range: once, day, week, month or year; compare them with
 * equals, not ==.
 */
package com.lanlalix.jzxx.entity;

public class RemindRangType {
    public static final String ONCE="once";
    public static final String DAY="day";
    public static final String WEEK="week";
    public static final String MONTH="month";
    public static final String YEAR="year";
}
