/*
 * Formats, parses and shifts dates with one pattern's formatter and calendar. Each constructor
 * call also overwrites the public static formatter and calendar, so those statics always refer to
 * the objects of the most recently built instance.
 */
package com.melvitix.util;

import android.icu.text.SimpleDateFormat;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class DateHelper {

    public static SimpleDateFormat formatter;
    public static Calendar calendar;

    private final SimpleDateFormat instanceFormatter;
    private final Calendar instanceCalendar;

    public DateHelper(String format) {
        instanceFormatter = new SimpleDateFormat(format);
        instanceCalendar = Calendar.getInstance();
        formatter = instanceFormatter;
        calendar = instanceCalendar;
    }

    public synchronized String formatDate(Date date) {
        return instanceFormatter.format(date);
    }

    /**
     * Returns null both for an empty string and for text that fails to parse; a null argument
     * throws NullPointerException at isEmpty.
     */
    public synchronized Date parseDate(String date) {
        Date utilDate = null;
        if (date.isEmpty() == false) {
            try {
                utilDate = instanceFormatter.parse(date);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }
        return utilDate;
    }

    public synchronized Date addToDate(Date date, int field, int offset) {
        instanceCalendar.setTime(date);
        instanceCalendar.add(field, offset);
        return instanceCalendar.getTime();
    }

    /**
     * True when time1 is later than or equal to time2, so equal instants give true.
     */
    public boolean isOnOrAfter(Date time1, Date time2) {
        return time2.getTime() <= time1.getTime();
    }
}
