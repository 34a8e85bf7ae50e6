package app.landenor.syncrogest.utils.common;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Classe che gestisce i vari formati delle date.
 */
public class DateUtils {
    /**
     * Formate date.
     */
    public static String AMERICAN_DATETIMEFORMAT = "yyyy/MM/dd HH:mm";
    public static String AMERICAN_DATEFORMAT = "yyyy/MM/dd";
    public static String ITALIAN_DATEFORMAT = "dd/MM/yyyy";
    public static String ITALIAN_DATETIMEFORMAT = "dd/MM/yyyy HH:mm";
    /**
     * These patterns are not final, so reassigning one changes the defaults used below.
     * API_DATEFORMAT uses dashes and seconds, unlike the slash-based display patterns.
     */
    public static String API_DATEFORMAT = "yyyy-MM-dd HH:mm:ss";
    public static String TIMEFORMAT = "HH:mm";
    public static String TIMEFORMAT_PARTIAL = "HH:mm";

    /**
     * Nomi dei giorni della settimana.
     */
    public static String[] weekName;

    /**
     * Nomi dei mesi.
     */
    public static String[] monthName;

    /**
     * Ottenere il day precedente.
     *
     * @param aux datetime corrente
     * @return day precedente
     */
    public static Calendar getPrevDay(Calendar aux) {
        // The calendar passed in is itself moved back one day and returned, so callers holding
        // that instance see the change. Null gives null.
        if (aux == null) return null;
        Calendar cal = new GregorianCalendar();
        cal.setTime(aux.getTime());
        aux.add(Calendar.DAY_OF_YEAR, -1);
        return aux;
    }

    /**
     * Ottenere la datetime corrente.
     *
     * @return datetime corrente
     */
    public static long now() {
        return date2TimeStamp(new Date());
    }

    /**
     * Ottenere la datetime corrente
     *
     * @param dateFormat formato data
     * @return datetime corrente
     */
    public static String nowAsString(String dateFormat) {
        return date2TexualDate(new Date(), dateFormat);
    }

    /**
     * Ottenere il day precedente.
     *
     * @param aux la data
     * @return day precedente
     */
    public static Date getPrevDay(Date aux) {
        // This works on a fresh calendar built from the date, so the caller's Date is left
        // untouched.
        if (aux == null) return null;
        return getPrevDay(date2Calendar(aux)).getTime();
    }

    /**
     * Ottenere il prev day da un datetime.
     *
     * @param aux datetime
     * @return prev day
     */
    public static long getPrevDay(long aux) {
        // Timestamps here are seconds since the epoch, and any value below 1 returns -1. The
        // primitive timestamp2Calendar(long) is used, so the time of day is kept.
        if (aux < 1) return -1;
        return date2TimeStamp(getPrevDay(timestamp2Calendar(aux)).getTime());
    }


    /**
     * Ottenere il day successivo.
     *
     * @param aux datetime corrente
     * @return day successivo
     */
    public static Calendar getNextDay(Calendar aux) {
        // As in getPrevDay, the passed calendar is advanced one day in place and returned.
        if (aux == null) return null;
        Calendar cal = new GregorianCalendar();
        cal.setTime(aux.getTime());
        aux.add(Calendar.DAY_OF_YEAR, 1);
        return aux;
    }

    /**
     * Ottenere  il day successivo.
     *
     * @param aux data precedente
     * @return data successiva
     */
    public static Date getNextDay(Date aux) {
        if (aux == null) return null;
        return getNextDay(date2Calendar(aux)).getTime();
    }

    /**
     * Verifica se una data è del giorno precedente.
     *
     * @param date data
     * @return true se la data è del giorno precedente, altrimenti false
     */
    public static boolean isYesterday(Date date) {

        // The given date is pushed one day forward and then compared with today by year and day of
        // year. This also covers the step from 31 December to 1 January.
        Calendar currentCal = Calendar.getInstance();
        currentCal.setTime(new Date());
        Calendar feedCal = Calendar.getInstance();
        feedCal.setTime(date);

        feedCal.add(Calendar.DATE, 1);

        boolean isYesterday = (feedCal.get(Calendar.YEAR) == currentCal.get(Calendar.YEAR)
                && feedCal.get(Calendar.DAY_OF_YEAR) == currentCal.get(Calendar.DAY_OF_YEAR));


        return isYesterday;

    }

    /**
     * Verifica se una data cade in un giorno precedente a oggi.
     *
     * @param date data
     * @return true se la data è di un giorno prima di oggi, false se è di oggi o successiva
     */
    public static boolean isOlderDateNotDay(Date date) {
        Date now = new Date();
        return date != null && date.before(now) && !isSameDay(date, now);
    }

    /**
     * Ordinare le date in senso decrescente.
     *
     * @param dates le date
     * @return le date ordinate in senso decrescente
     */
    public static ArrayList<String> sortDatesStrDescending(ArrayList<String> dates) {
        // Entries are parsed as yyyy-MM-dd. Any that fail are logged and dropped, so the result
        // can be shorter than the input. Duplicates are kept.
        ArrayList<Date> dateList = new ArrayList<>();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        for (String date : dates) {
            try {
                dateList.add(dateFormat.parse(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        Collections.sort(dateList, Collections.<Date>reverseOrder());

        ArrayList<String> sortedDates = new ArrayList<>();
        for (Date date : dateList) {
            // The output is re-formatted, so a leniently parsed "2020-1-5" comes back as
            // "2020-01-05".
            sortedDates.add(dateFormat.format(date));
        }

        return sortedDates;
    }

    /**
     * Ordinare le date in senso decrescente.
     *
     * @param dates le date
     * @return le date ordinate in senso decrescente
     */
    public static ArrayList<Date> sortDatesDescending(ArrayList<String> dates) {
        // Parsing follows the same rules as sortDatesStrDescending, but the Date objects
        // themselves are returned.
        ArrayList<Date> dateList = new ArrayList<>();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        for (String date : dates) {
            try {
                dateList.add(dateFormat.parse(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        Collections.sort(dateList, Collections.<Date>reverseOrder());

        return dateList;
    }


    /**
     * Ottenere il next day.
     *
     * @param aux current datetime
     * @return next day
     */
    public static long getNextDay(long aux) {
        // Like getPrevDay(long), this works in seconds: values below 1 give -1 and the time of day
        // is kept.
        if (aux < 1) return -1;
        return date2TimeStamp(getNextDay(timestamp2Calendar(aux)).getTime());
    }

    /**
     * Check if two date are of the day.
     *
     * @param c1 date one
     * @param c2 date two
     * @return true if two date are of the day
     */
    public static boolean isSameDay(Calendar c1, Calendar c2) {
        if (c1 == null || c2 == null) return false;
        // Day of year is compared together with year, so the same date in different years does not
        // match.
        if ((c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR))
                && (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR))) {
            return true;
        }
        return false;
    }

    /**
     * Check if two date are of the day.
     *
     * @param date1 date one
     * @param date2 date two
     * @return true if two date are of the day
     */
    public static boolean isSameDay(Date date1, Date date2) {
        if (date1 == null || date2 == null) return false;
        Calendar c1 = new GregorianCalendar();
        c1.setTime(date1);
        Calendar c2 = new GregorianCalendar();
        c2.setTime(date2);
        return isSameDay(c1, c2);
    }

    /**
     * Check if two date are of the day.
     *
     * @param timestamp1 date one
     * @param timestamp2 date two
     * @return true if two date are of the day
     */
    public static boolean isSameDay(Long timestamp1, Long timestamp2) {
        // A null timestamp becomes a null Date, so the result is false.
        return isSameDay(timestamp2Date(timestamp1), timestamp2Date(timestamp2));
    }


    /**
     * Convert a textual date to date.
     *
     * @param date date
     * @param format format
     * @param timeZone timeZone
     * @return the date, or null if it cannot be parsed
     */
    public static Date textualDate2Date(String date, String format, TimeZone timeZone) {
        // A null format falls back to AMERICAN_DATEFORMAT and a null zone to the device default.
        // Any parse error, including a null string, is swallowed and yields null.
        if (format == null) format = AMERICAN_DATEFORMAT;
        DateFormat sdf = new SimpleDateFormat(format);
        if (timeZone != null) sdf.setTimeZone(timeZone);
        else sdf.setTimeZone(TimeZone.getDefault());

        Date returnValue = null;
        try {
            returnValue = sdf.parse(date);
        } catch (Exception e) {
        }
        return returnValue;
    }

    /**
     * Convert to timestamp.
     *
     * @param date date
     * @return the timestamp
     */
    public static long date2TimeStamp(Date date) {
        if (date == null) return 0;
        // This converts to whole seconds and drops the milliseconds: 1500 ms gives 1. A null date
        // gives 0, which is the same value as the epoch.
        return date.getTime() / 1000;
    }

    /**
     * Convert  calendar to timestamp.
     *
     * @param date calendar
     * @return the timestamp
     */
    public static long calendar2TimeStamp(Calendar date) {
        if (date == null) return 0;
        return date2TimeStamp(date.getTime());
    }

    /**
     * Convert to calendar.
     *
     * @param val timestamp
     * @return the calendar
     */
    public static Calendar timestamp2Calendar(long val) {
        Calendar cal = new GregorianCalendar();
        // Input is in seconds, not milliseconds. The time of day is kept here, while
        // timestamp2Calendar(Long) resets to the start of the day. Which one runs depends on
        // whether a long or a Long is passed.
        cal.setTimeInMillis(val * 1000);
        return cal;
    }

    /**
     * Convert to time stamp
     *
     * @param date date
     * @return time stamp
     */
    public static long date2TimeStampMillis(Date date) {
        if (date == null) return 0;
        // Unlike date2TimeStamp, this keeps milliseconds.
        return date.getTime();
    }

    /**
     * Convert to data.
     *
     * @param val timestamp
     * @return date
     */
    public static Date timestamp2Date(Long val) {
        if (val == null) return null;
        // Input is in seconds, so 90 becomes 90000 ms.
        return new Date(val * 1000);
    }

    /**
     * Convert to date.
     *
     * @param val timestampe
     * @return date
     */
    public static Date timestampMillisec2Date(long val) {
        // Input is in milliseconds, unlike timestamp2Date.
        return new Date(val);
    }

    /**
     * Convert a date to textual format.
     *
     * @param date   date
     * @param format format
     * @return the textual date
     */
    public static String date2TexualDate(Date date, String format) {
        if (format == null) {
            format = AMERICAN_DATEFORMAT;
        }

        DateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    /**
     * Convert timestamp to textual date.
     *
     * @param value  time
     * @param format formato
     * @return the textual date
     */
    public static String timestamp2TexualDate(Long value, String format) {
        if (format == null) {
            format = AMERICAN_DATEFORMAT;
        }

        DateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(timestamp2Date(value));
    }


    /**
     * Convert to months.
     *
     * @param seconds seconds
     * @return months
     */
    public static long seconds2Months(long seconds) {
        // Months are fixed at 30 days: 5184000 seconds (60 days) gives 2.
        return (long) Math.floor(seconds2Days(seconds) / 30);
    }

    /**
     * Convert to weeks.
     *
     * @param seconds seconds
     * @return weeks
     */
    public static long seconds2Week(long seconds) {
        return (long) Math.floor(seconds2Days(seconds) / 7);
    }

    /**
     * Convert to days.
     *
     * @param seconds seconds
     * @return days
     */
    public static long seconds2Days(long seconds) {
        // Integer division already truncates, so the floor has no effect. For example, 90061
        // seconds gives 25 hours and then 1 day. Negative values truncate toward zero.
        return (long) Math.floor((seconds / 3600) / 24);
    }

    /**
     * Convert to minutes.
     *
     * @param seconds seconds
     * @return minutes
     */
    public static long seconds2Minutes(long seconds) {
        return (long) Math.floor(seconds / 60);
    }

    /**
     * Convert to seconds.
     *
     * @param seconds seconds
     * @return seconds
     */
    public static long seconds2RestSecond(long seconds) {
        // This is the remainder after whole minutes: 125 gives 5.
        return seconds - (seconds2Minutes(seconds) * 60);
    }

    /**
     * Convert to hours.
     *
     * @param seconds seconds
     * @return hours
     */
    public static long seconds2Hours(long seconds) {
        return (long) Math.floor((seconds / 3600));
    }

    /**
     * Convert to years.
     *
     * @param seconds seconds
     * @return years
     */
    public static long seconds2Years(long seconds) {
        // Years are fixed at 365 days, ignoring leap days.
        return (long) Math.floor((seconds / 3600) / 24 / 365);
    }

    /**
     * Convert from rounded number.
     *
     * @param number number
     * @param digit  cifre
     * @return the rounded number
     */
    public static String roundedNumber(Number number, int digit) {
        // digit sets the maximum number of decimals, and trailing zeros are dropped. A digit of 0
        // or less gives an integer. With 2, 3.14159 gives "3.14" and 2.5 gives "2.5".
        String formato = "#";
        if (digit > 0) {
            formato += ".";
            for (int i = 0; i < digit; i++) {
                formato += "#";
            }
        }

        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        // The separator is forced to '.' whatever the device locale. The pattern has no grouping,
        // so 1234567 prints without separators.
        symbols.setDecimalSeparator('.');
        DecimalFormat dc = new DecimalFormat(formato, symbols);
        String value = dc.format(number);
        return value;
    }

    /**
     * Ottenere la data iniziale del giorno.
     *
     * @param timestamp la data
     * @return la data iniziale
     */
    public static Long getStartingDay(Long timestamp) {
        Calendar date = new GregorianCalendar();
        // A null timestamp gives 0 rather than null. The result is local midnight, in seconds.
        long ritorno = 0;

        if (timestamp != null) {

            date.setTime(timestamp2Date(timestamp));

            date.set(Calendar.HOUR_OF_DAY, 0);
            date.set(Calendar.MINUTE, 0);
            date.set(Calendar.SECOND, 0);
            date.set(Calendar.MILLISECOND, 0);
            ritorno = DateUtils.date2TimeStamp(date.getTime());
        }
        return ritorno;
    }

    /**
     * Ottenere la data iniziale del giorno.
     *
     * @param timestamp la data
     * @return la data iniziale
     */
    public static Date getStartingDay(Date timestamp) {
        Calendar date = new GregorianCalendar();
        // A null date gives null.
        Date ritorno = null;

        if (timestamp != null) {

            date.setTime(timestamp);

            date.set(Calendar.HOUR_OF_DAY, 0);
            date.set(Calendar.MINUTE, 0);
            date.set(Calendar.SECOND, 0);
            date.set(Calendar.MILLISECOND, 0);
            ritorno = date.getTime();
        }
        return ritorno;
    }


    /**
     * Ottenere il giorno iniziale.
     *
     * @param timestamp la data
     * @return il giorno iniziale
     */
    public static Calendar getStartingDay(Calendar timestamp) {
        // This returns a new calendar set one millisecond past midnight, because MILLISECOND is
        // set to 1.
        if (timestamp == null) return null;
        Calendar date = new GregorianCalendar();
        date.setTime(timestamp.getTime());
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 1);
        return date;
    }

    /***
     * Ottenere il giorno finale
     * @param timestamp il giorno
     * @return giorno finale
     */
    public static Calendar getEndingDay(Calendar timestamp) {
        // This returns a new calendar at 23:59:59.001 on the same day, and the argument is not
        // changed.
        if (timestamp == null) return null;
        Calendar date = new GregorianCalendar();
        date.setTime(timestamp.getTime());
        date.set(Calendar.HOUR_OF_DAY, 23);
        date.set(Calendar.MINUTE, 59);
        date.set(Calendar.SECOND, 59);
        date.set(Calendar.MILLISECOND, 1);
        return date;
    }

    /**
     * Ottenere la data finale del giorno.
     *
     * @param timestamp la data
     * @return la data finale
     */
    public static Long getEndingDay(Long timestamp) {
        Calendar date = new GregorianCalendar();
        long ritorno = 0;

        // Null gives 0. The result is 23:59:59 local time in seconds, so this minus getStartingDay
        // is normally 86399.
        if (timestamp != null) {
            date.setTime(timestamp2Date(timestamp));
            date.set(Calendar.HOUR_OF_DAY, 23);
            date.set(Calendar.MINUTE, 59);
            date.set(Calendar.SECOND, 59);
            date.set(Calendar.MILLISECOND, 0);
            ritorno = DateUtils.date2TimeStamp(date.getTime());
        }
        return ritorno;
    }

    /**
     * Verifica se la data è della data odierna.
     *
     * @param timestamp data
     * @return true se la data è di oggi, false altrimenti
     */
    public static boolean isToday(Long timestamp) {
        // Days are compared by year, month and day of month in the device time zone.
        Calendar currentCal = Calendar.getInstance();
        Calendar feedCal = Calendar.getInstance();
        feedCal.setTimeInMillis(timestamp);

        boolean isToday = (feedCal.get(Calendar.YEAR) == currentCal.get(Calendar.YEAR)
                && feedCal.get(Calendar.MONTH) == currentCal.get(Calendar.MONTH)
                && feedCal.get(Calendar.DAY_OF_MONTH) == currentCal.get(Calendar.DAY_OF_MONTH));
        return isToday;
    }

    /**
     * Ottenere la data di inizio della settimana.
     *
     * @param timestamp      current date
     * @param start_week_day starting day of the week
     * @return data di inizio della settimana
     */
    public static Calendar getWeekStart(Calendar timestamp, Integer start_week_day) {
        // A null start day defaults to Monday. Values outside Calendar.SUNDAY (1) to
        // Calendar.SATURDAY (7) return null. The loop steps back at most six days, and
        // milliseconds are left as they were.
        if (start_week_day == null) start_week_day = Calendar.MONDAY;
        if (start_week_day < 1 || start_week_day > 7) return null;
        Calendar date = new GregorianCalendar();
        date.setTime(timestamp.getTime());
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        while (date.get(Calendar.DAY_OF_WEEK) != start_week_day)
            date.add(Calendar.DAY_OF_MONTH, -1);
        return date;
    }

    /**
     * Ottenere la data di inizio della settimana.
     *
     * @param date           current date
     * @param start_week_day starting day of the week
     * @return data di inizio della settimana
     */
    public static Date getWeekStart(Date date, Integer start_week_day) {
        Calendar c = new GregorianCalendar();
        c.setTime(date);
        return getWeekStart(c, start_week_day).getTime();
    }

    /**
     * Ottenere la data di inizio della settimana.
     *
     * @param date           current date in timestamp
     * @param start_week_day starting day of the week
     * @return data di inizio della settimana
     */
    public static Long getWeekStart(Long date, Integer start_week_day) {
        return DateUtils.date2TimeStamp(getWeekStart(timestamp2Date(date), start_week_day));
    }


    /**
     * Ottenere la data finale della settimana.
     *
     * @param timestamp      current date
     * @param start_week_day starting day of the week
     * @return data finale della settimana
     */
    public static Calendar getWeekEnd(Calendar timestamp, Integer start_week_day) {
        if (start_week_day == null) start_week_day = Calendar.MONDAY;
        if (start_week_day < 1 || start_week_day > 7) return null;
        Calendar date = new GregorianCalendar();
        date.setTime(timestamp.getTime());
        // From one day after the week start, the loop stops at the next start day, always seven
        // days on. Stepping back one second then gives the week's last second: with Monday, that
        // is Sunday 23:59:59.
        date = getWeekStart(date, start_week_day);
        date.add(Calendar.DAY_OF_MONTH, 1);
        while (date.get(Calendar.DAY_OF_WEEK) != start_week_day)
            date.add(Calendar.DAY_OF_MONTH, 1);
        date.add(Calendar.SECOND, -1);
        return date;
    }

    /**
     * Ottenere la data finale della settimana.
     *
     * @param date           current date
     * @param start_week_day starting day of the week
     * @return data finale della settimana
     */
    public static Date getWeekEnd(Date date, Integer start_week_day) {
        Calendar c = new GregorianCalendar();
        c.setTime(date);
        return getWeekEnd(c, start_week_day).getTime();
    }

    /**
     * Ottenere la data finale della settimana.
     *
     * @param date           current date in timestamp
     * @param start_week_day staring day of the week
     * @return data finale della settimana
     */
    public static Long getWeekEnd(Long date, Integer start_week_day) {
        return DateUtils.date2TimeStamp(getWeekEnd(timestamp2Date(date), start_week_day));
    }


    /**
     * Ottenere la data iniziale del mese
     *
     * @param entry data
     * @return data
     */
    public static Long getMonthStart(Long entry) {
        Calendar c = new GregorianCalendar();
        c.setTime(timestamp2Date(entry));
        return date2TimeStamp(getMonthStart(c).getTime());
    }

    /**
     * Ottenere la data iniziale del mese.
     *
     * @param entry data
     * @return data
     */
    public static Calendar getMonthStart(Calendar entry) {
        // The argument itself is changed and returned, set to the 1st of the month at
        // 00:00:00.001.
        entry.set(Calendar.DAY_OF_MONTH, 1);
        entry.set(Calendar.HOUR_OF_DAY, 0);
        entry.set(Calendar.MINUTE, 0);
        entry.set(Calendar.SECOND, 0);
        entry.set(Calendar.MILLISECOND, 1);
        return entry;
    }

    /***
     * Ottenere la data finale del mese
     * @param entry la data
     * @return data finale
     */
    public static Long getMonthEnd(Long entry) {
        Calendar c = new GregorianCalendar();
        c.setTime(timestamp2Date(entry));
        return date2TimeStamp(getMonthEnd(c).getTime());
    }

    /**
     * Ottenere la data finale del mese.
     *
     * @param entry data
     * @return data
     */
    public static Calendar getMonthEnd(Calendar entry) {
        // This modifies the argument: it moves to the 1st, adds a month, then steps back one
        // second. The result is the last day at 23:59:59.001, so February 2024 yields 29 February.
        entry.set(Calendar.DAY_OF_MONTH, 1);
        entry.set(Calendar.HOUR_OF_DAY, 0);
        entry.set(Calendar.MINUTE, 0);
        entry.set(Calendar.SECOND, 0);
        entry.set(Calendar.MILLISECOND, 1);
        entry.add(Calendar.MONTH, 1);
        entry.add(Calendar.SECOND, -1);
        return entry;
    }

    /**
     * Verifica se la data è della settimana corrente
     *
     * @param timestamp      data
     * @param start_week_day primo giorno della settimana
     * @return true se è data della stessa settimana, false altrimenti
     */
    public static boolean isCurrentWeek(Long timestamp, int start_week_day) {

        // The start is inclusive and the end exclusive, so the week's final second counts as
        // outside. Both bounds are in seconds, as is timestamp.
        Long current_week_start = DateUtils.getWeekStart(date2TimeStamp(new Date()), start_week_day);
        Long current_week_end = DateUtils.getWeekEnd(date2TimeStamp(new Date()), start_week_day);

        if (timestamp >= current_week_start && timestamp < current_week_end)
            return true;
        else
            return false;
    }

    /**
     * Ottenere la differenza in day tra due dati.
     *
     * @param startd data one
     * @param endd   data two
     * @return giorni di differenza
     */
    public static int getDaysDifference(Calendar startd, Calendar endd) {

        // This works on copies, so the arguments are untouched. Both are cut to the start of the
        // day and swapped so start is the later one. The result is never negative, and hours
        // within a day do not count.
        Calendar start = new GregorianCalendar();
        start.setTime(startd.getTime());
        Calendar end = new GregorianCalendar();
        end.setTime(endd.getTime());
        Calendar ptr = new GregorianCalendar();
        ptr.setTime(end.getTime());

        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 1);
        ptr.set(Calendar.HOUR_OF_DAY, 0);
        ptr.set(Calendar.MINUTE, 0);
        ptr.set(Calendar.SECOND, 0);
        ptr.set(Calendar.MILLISECOND, 1);

        Calendar aux = new GregorianCalendar();
        if (start.before(ptr)) {
            aux.setTime(start.getTime());
            start.setTime(ptr.getTime());
            ptr.setTime(aux.getTime());
        }

        int diff = 0;
        // Across years, the total is the days left in ptr's year after ptr, plus the full length
        // of each year between, plus start's day of year. For example, 31 December 2020 to 1
        // January 2021 gives 0 + 1 = 1.
        if (start.get(Calendar.YEAR) != ptr.get(Calendar.YEAR)) {
            //get days in the first year
            aux.setTime(ptr.getTime());
            aux.set(Calendar.DAY_OF_YEAR, 1);
            aux.add(Calendar.YEAR, +1);
            aux.add(Calendar.DAY_OF_YEAR, -1);
            diff += aux.get(Calendar.DAY_OF_YEAR) - ptr.get(Calendar.DAY_OF_YEAR);

            //get days in the middle years
            ptr.setTime(aux.getTime());
            ptr.set(Calendar.DAY_OF_YEAR, 1);
            while (start.get(Calendar.YEAR) - aux.get(Calendar.YEAR) > 1) {
                aux.add(Calendar.YEAR, +1);

                diff += aux.get(Calendar.DAY_OF_YEAR) - ptr.get(Calendar.DAY_OF_YEAR) + 1; //add the 29th of february
                ptr.set(Calendar.YEAR, aux.get(Calendar.YEAR));
            }
            //get days in the last year
            aux.add(Calendar.DAY_OF_YEAR, +1);
            diff += start.get(Calendar.DAY_OF_YEAR) - aux.get(Calendar.DAY_OF_YEAR) + 1;
        } else {
            // Within one year this is a plain difference of day numbers: 1 March minus 28 February
            // is 1 in a non-leap year.
            diff = start.get(Calendar.DAY_OF_YEAR) - ptr.get(Calendar.DAY_OF_YEAR);
        }

        return diff;
    }


    /**
     * Ottenere la data.
     *
     * @param date  data
     * @param reset se resettare da inizio day
     * @return data
     */
    public static Calendar date2Calendar(Date date, boolean reset) {
        if (date == null) return null;
        Calendar c = new GregorianCalendar();
        c.setTime(date);
        // reset moves the time to 00:00:00.001, matching getStartingDay(Calendar).
        if (reset) {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 1);
        }
        return c;
    }

    /**
     * Ottenere la data.
     *
     * @param date  data
     * @return data
     */
    public static Calendar date2Calendar(Date date) {
        return DateUtils.date2Calendar(date,false);
    }

    /**
     * Ottenere la data
     *
     * @param timestamp timestamp
     * @param reset     se resettare da inizio day
     * @return data
     */
    public static Calendar timestamp2Calendar(Long timestamp, boolean reset) {
        // Null gives null, and the timestamp is in seconds.
        if (timestamp == null) return null;
        return DateUtils.date2Calendar(DateUtils.timestamp2Date(timestamp), reset);
    }


    /**
     * Ottenere la data.
     *
     * @param timestamp timestamp
     * @return data
     */
    public static Calendar timestamp2Calendar(Long timestamp) {
        // The boxed Long overload resets to the start of the day; the primitive long overload does
        // not.
        return DateUtils.timestamp2Calendar(timestamp, true);
    }


    /**
     * Ottenere la differenza di day tra due date.
     *
     * @param one date one
     * @param two date tw
     * @return differenza di day
     */
    public static int getDaysDifference(Date one, Date two) {
        // -1 marks a null argument. Real results are zero or greater, so it cannot be confused
        // with a difference.
        if (one == null || two == null) return -1;
        return getDaysDifference(date2Calendar(one),
                date2Calendar(two));
    }

    /**
     * Verifica se il timestamp specificato è compreto tra i due estremi passati.
     *
     * @param x      primo timestamp
     * @param before secondo timestamp
     * @param after  terzo timestamp
     * @return true se si trova nel range, false altrimenti
     */
    public static boolean isInInterval(Long x, Long before, Long after) {
        // Both ends are inclusive, and any null gives false.
        return (x != null && before != null && after != null && x >= before && x <= after);
    }

    /**
     * Verifica se il timestamp specificato è compreto tra i due estremi passati.
     *
     * @param x      primo timestamp
     * @param before secondo timestamp
     * @param after  terzo timestamp
     * @return true se si trova nel range, false altrimenti
     */
    public static boolean isInInterval(Date x, Date before, Date after) {
        // Null dates are not rejected here: date2TimeStamp turns them into 0, which is then
        // compared like any other value. Precision is whole seconds.
        return isInInterval(date2TimeStamp(x), date2TimeStamp(before), date2TimeStamp(after));
    }


    /**
     * Verifica se il timestamp specificato è compreto tra i due estremi passati.
     *
     * @param x      primo timestamp
     * @param before secondo timestamp
     * @param after  terzo timestamp
     * @return true se si trova nel range, false altrimenti
     */
    public static boolean isInInterval(Calendar x, Calendar before, Calendar after) {
        return isInInterval(x.getTime(), before.getTime(), after.getTime());
    }


    /**
     * Ottenere la differenza di day tra due date.
     *
     * @param index1 date one
     * @param index2 date two
     * @return differenza di day
     */
    public static int getDaysDifference(long index1, long index2) {
        // Both timestamps, in seconds, are cut to local midnight before comparing.
        Long d1 = DateUtils.getStartingDay(index1);
        Long d2 = DateUtils.getStartingDay(index2);
        return getDaysDifference(DateUtils.timestamp2Date(d1), DateUtils.timestamp2Date(d2));
    }

    /**
     * Ottenere la differenza di weeks tra due date.
     *
     * @param d1 date one
     * @param d2 date two
     * @return differenza di weeks
     */
    public static int getWeeksDifference(long d1, long d2) {
        return getWeeksDifference(DateUtils.timestamp2Date(d1), DateUtils.timestamp2Date(d2));
    }

    /**
     * Ottenere la differenza di weeks tra due date.
     *
     * @param one date one
     * @param two date two
     * @return differenza di weeks
     */
    public static int getWeeksDifference(Date one, Date two) {
        // This is integer division of the day count: 13 days gives 1, and 6 gives 0.
        return getDaysDifference(one, two) / 7;
    }

    /**
     * Ottenere la differenza di months tra due date.
     *
     * @param x date one
     * @param y date two
     * @return differenza di months
     */
    public static int getMonthsDifference(Date x, Date y) {
        // Argument order does not matter. Only year and month are compared, so 31 January to 1
        // February counts as 1, and 1 to 31 January counts as 0.
        int monthDiff = 0;
        Calendar max = new GregorianCalendar();
        Calendar min = new GregorianCalendar();
        if (date2TimeStamp(x) < date2TimeStamp(y)) {
            max.setTime(y);
            min.setTime(x);
        } else {
            max.setTime(x);
            min.setTime(y);
        }
        min.set(Calendar.DAY_OF_MONTH, 1);
        while (true) {
            if (min.get(Calendar.YEAR) == max.get(Calendar.YEAR) &&
                    min.get(Calendar.MONTH) == max.get(Calendar.MONTH)) {
                break;
            }
            min.add(Calendar.MONTH, 1);
            monthDiff++;
        }
        return monthDiff;
    }

    /**
     * Ottenere la differenza di months tra due date.
     *
     * @param one date one
     * @param two date two
     * @return differenza di months
     */
    public static int getMonthsDifference(long one, long two) {
        return getMonthsDifference(DateUtils.timestamp2Date(one), DateUtils.timestamp2Date(two));
    }

    /**
     * Ottenere la differenza di years tra due date.
     *
     * @param x date one
     * @param y date two
     * @return differenza di years tra due date
     */
    public static int getYearsDifference(Date x, Date y) {
        int differenza = 0;
        if (x != null && y != null) {
            // The dates are ordered so x is the earlier one. Each pass adds a year while still
            // before y, capped at 1000 passes, and the final decrement drops the pass that
            // overshot. For example, 1 January 2000 to 1 June 2002 gives 2. Null gives 0.
            if (!x.before(y)) {
                Date aux = x;
                x = y;
                y = aux;
            }
            Calendar start = new GregorianCalendar();
            start.setTime(x);
            while (start.getTime().before(y) && differenza < 1000) {
                differenza++;
                start.add(Calendar.YEAR, 1);
            }
            if (!start.getTime().equals(y)) differenza--;
        }
        return differenza;
    }

    /**
     * Ottenere la differenza di years tra due date.
     *
     * @param one data one
     * @param two data two
     * @return differenza di years tra due date
     */
    public static int getYearsDifference(Long one, Long two) {
        return getYearsDifference(DateUtils.timestamp2Date(one), DateUtils.timestamp2Date(two));
    }


    /**
     * Ottenere la data di ieri.
     *
     * @return data di ieri
     */
    public static Calendar getYesterday() {
        Calendar yesterday = new GregorianCalendar();
        yesterday.setTime(new Date());
        yesterday.add(Calendar.DATE, -1);
        // The result is yesterday at 00:00:00.001 local time.
        return DateUtils.getStartingDay(yesterday);
    }


    /**
     * Ottenere la data di oggi.
     *
     * @return data odierna
     */
    public static Calendar getToday() {
        Calendar today = new GregorianCalendar();
        today.setTime(new Date());
        return DateUtils.getStartingDay(today);
    }

    /**
     * Ottenere la data di domani.
     *
     * @return data domani
     */
    public static Calendar getTomorrow() {
        Calendar tommorrow = new GregorianCalendar();
        tommorrow.setTime(new Date());
        tommorrow.add(Calendar.DATE, 1);
        return DateUtils.getStartingDay(tommorrow);
    }


    /**
     * Verifica se è weekend.
     *
     * @return true se è weekend, false altrimenti
     */
    public static boolean isInWeekEnd() {
        return isInWeekEnd(new Date());
    }

    /**
     * Verifica se una data è weekend.
     *
     * @param check la data
     * @return true se la data è in weekend, altrimenti false
     */
    public static boolean isInWeekEnd(Date check) {
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTime(check);
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        return (dayOfWeek == Calendar.SUNDAY
                || dayOfWeek == Calendar.SATURDAY);
    }
}
