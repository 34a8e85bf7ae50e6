/*
 * Date and time helpers built on SimpleDateFormat: formatting the current moment, parsing a time
 * of day, and reformatting calendar values or date strings between patterns. Each call builds its
 * own formatter. The string-to-string versions return their input unchanged when it does not
 * parse.
 */
package app.landenor.syncrogest.utils.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class CalendarCustom {

	public static String getCurrentDatetime() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		return df.format(c.getTime());
	}

    public static Date getCurrentDate() {
        return Calendar.getInstance().getTime();
    }

    /**
     * Parses only "HH:mm", so the result carries that time on the epoch day rather than on today.
     * If parsing fails, the calendar keeps the current date and time.
     */
    public static Calendar stringToCalendar(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(sdf.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    /**
     * setCalendar makes the output follow the input's calendar and time zone rather than the
     * device default.
     */
    public static String format(GregorianCalendar input) {
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        outputFormat.setCalendar(input);
        return outputFormat.format(input.getTime());
    }

    public static String format(GregorianCalendar input, String outputPattern) {
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, Locale.getDefault());
        outputFormat.setCalendar(input);
        return outputFormat.format(input.getTime());
    }

    /**
     * Reorders year-month-day into day/month/year, and returns the original string on a parse
     * error.
     */
    public static String format(String input) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = inputFormat.parse(input);
        } catch (ParseException e) {
            e.printStackTrace();
            return input;
        }
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy");
        return outputFormat.format(date);
    }

    /**
     * The same fallback applies with caller-given patterns; an invalid pattern string throws
     * instead.
     */
    public static String format(String input, String inputPattern, String outputPattern) {
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        Date date = null;
        try {
            date = inputFormat.parse(input);
        } catch (ParseException e) {
            e.printStackTrace();
            return input;
        }
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
        return outputFormat.format(date);
    }

}
