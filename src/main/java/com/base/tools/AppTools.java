package com.base.tools;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AppTools {

    /**
     * The local date and time that many days from now, as yyyy-MM-dd HH:mm:ss.
     */
    public static String getDate(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(calendar.getTime());
    }

    /**
     * The number with one decimal, followed by the suffix.
     */
    public static String formateNumber(double number, String suffix) {
        return new DecimalFormat("0.0").format(number) + suffix;
    }
}
