/*
 * Tracks elapsed time for a task as a list of epoch-millisecond timestamps that alternate start,
 * stop, start, stop. An odd-length list means the clock is running. start, stop and toggleStart
 * append the current time, and getTotMillisec and getTotAsString turn the list into a total. clear
 * drops both the list and the taskId.
 */
package app.landenor.syncrogest.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Jackson skips unknown JSON properties during deserialization instead of failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChronometerSet {

    /**
     * Null and empty both mean never started; the parity of the size gives the running state.
     */
    List<Long> chronometerSet;

    Long taskId;

    public static final String CHRONOMETHER_PATTERNS = "{hours}:{minutes}:{seconds}";
    public static final String CHRONOMETHER_PATTERNS_DAYS = "{days}:{hours}:{minutes}:{seconds}";

    public boolean isRunning() {
        return (chronometerSet != null && chronometerSet.size() % 2 == 1);
    }

    /**
     * Adds each stop minus its preceding start, then, if running, adds now minus the last start.
     * Example: [1000, 4000, 10000] at now 12000 gives 3000 + 2000 = 5000.
     */
    public long getTotMillisec() {

        long tot = 0;

        long tmp = 0;

        if (chronometerSet != null && chronometerSet.size() >= 1) {

            // even entries are start times, odd entries are stop times
            for (int i = 0; i < chronometerSet.size(); i++) {

                if (i % 2 == 0) {
                    tmp = chronometerSet.get(i);
                } else {
                    tot += chronometerSet.get(i) - tmp;
                }
            }

            if (isRunning()) {
                tot += new Date().getTime() - tmp;
            }
        }

        return tot;
    }

    public void clear() {
        reset();
        taskId = null;
    }

    public void start() {

        if (chronometerSet == null) {
            chronometerSet = new ArrayList<Long>();
        }

        if (chronometerSet.size() % 2 == 0) {
            chronometerSet.add(new Date().getTime());
        }
    }

    /**
     * Appends unconditionally, so each call flips between running and stopped; start and stop
     * append only from the opposite state.
     */
    public void toggleStart() {
        if (chronometerSet == null) {
            chronometerSet = new ArrayList<Long>();
        }

        chronometerSet.add(new Date().getTime());
    }

    public void stop() {
        if (chronometerSet == null) {
            chronometerSet = new ArrayList<Long>();
        }

        if (chronometerSet.size() % 2 == 1) {
            chronometerSet.add(new Date().getTime());
        }
    }

    /**
     * Splits the total into days, hours, minutes and seconds, each padded to two digits, and shows
     * days only when there is at least one. Example: 90061000 ms is 90061 s, which becomes 1 day,
     * 1 hour, 1 minute and 1 second, shown as 01:01:01:01; 61000 ms shows 00:01:01.
     */
    public String getTotAsString() {

        long tot = getTotMillisec();

        long seconds = 0;
        long minutes = 0;
        long hours = 0;
        long days = 0;

        if (tot > 0) {
            seconds = tot / 1000;

            if (seconds >= 86400) {
                days = seconds / 86400;
                seconds = seconds - 86400 * days;
            }

            if (seconds >= 3600) {
                hours = seconds / 3600;
                seconds = seconds - 3600 * hours;
            }

            if (seconds >= 60) {
                minutes = seconds / 60;
                seconds = seconds - 60 * minutes;
            }

            if (seconds < 0) {
                seconds = 0;
            }
        }

        String text;

        if (days < 10){
            text = "0" + days;
        } else {
            text = days + "";
        }

        String daysText = text;

        if (hours < 10){
            text = "0" + hours;
        } else {
            text = hours + "";
        }

        String hoursText = text;

        if (minutes < 10){
            text = "0" + minutes;
        } else {
            text = minutes + "";
        }

        String minutesText = text;

        if (seconds < 10){
            text = "0" + seconds;
        } else {
            text = seconds + "";
        }

        String secondsText = text;

        // The pattern is chosen first, so replacing {days} in the shorter pattern changes nothing.
        String out = (days > 0 ? CHRONOMETHER_PATTERNS_DAYS : CHRONOMETHER_PATTERNS)
                .replaceAll("\\{days\\}", daysText)
                .replaceAll("\\{hours\\}", hoursText)
                .replaceAll("\\{minutes\\}", minutesText)
                .replaceAll("\\{seconds\\}", secondsText);

        return out;
    }


    private void reset() {
        chronometerSet = null;
    }

    public List<Long> getChronometerSet() {
        return chronometerSet;
    }

    public void setChronometerSet(List<Long> chronometerSet) {
        this.chronometerSet = chronometerSet;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }
}
