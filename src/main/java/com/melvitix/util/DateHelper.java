package com.melvitix.util;

import android.icu.text.SimpleDateFormat;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class DateHelper {

    public static SimpleDateFormat formatter;
    public static Calendar calendar;

    public DateHelper(String format) {
        formatter = new SimpleDateFormat(format);
        calendar = Calendar.getInstance();
    }

    public String formatDate(Date date) {
        return formatter.format(date);
    }

    public Date parseDate(String date) {
        Date utilDate = null;
        if (date.isEmpty() == false) {
            try {
                utilDate = formatter.parse(date);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }
        return utilDate;
    }

    public Date addToDate(Date date, int field, int offset) {
        calendar.setTime(date);
        calendar.add(field, offset);
        return calendar.getTime();
    }

    public boolean isOnOrAfter(Date time1, Date time2) {
        return time2.getTime() <= time1.getTime();
    }
}
