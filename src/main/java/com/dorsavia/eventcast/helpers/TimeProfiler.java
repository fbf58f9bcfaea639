package com.dorsavia.eventcast.helpers;

/**
 * Adds up parse times for the "Speedtime" debug logs.
 */
public class TimeProfiler {

    private static TimeProfiler instance = null;

    public double total = 0;

    public static TimeProfiler getInstance() {
        if (instance == null) {
            instance = new TimeProfiler();
        }
        return instance;
    }
}
