package com.obravik.sign.tool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Timestamps used as file and folder names.
 */
public class DateTool {

    /**
     * The current local time as yyyyMMddHHmmssSSS, e.g. 20240131235959123.
     */
    public static String getDate() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }

    /**
     * The current time in milliseconds since the epoch, as text.
     */
    public static String getSystemTime() {
        return String.valueOf(System.currentTimeMillis());
    }
}
