/*
 * Builds timestamped log lines and hands them to the application's log preferences; cleanLog
 * passes an empty string to the same setter.
 */
package app.landenor.syncrogest.utils.common;

import android.content.Context;

import app.landenor.syncrogest.Application;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtility {

    public static void cleanLog(Context ctx)
    {
        Application.logPreferences.setLog("", ctx);
    }

    public static void appendData(String text, String tag, Context ctx)
    {
        try {
            Date now = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss" );
            String date = sdf.format(now);

            // A line holds the time in MM-dd-yyyy HH:mm:ss form, then the tag in upper case, then
            // the text, and is passed on with a leading newline.
            text = date + " " + tag.toUpperCase() + " " + text;
            Application.logPreferences.setLog("\n" + text, ctx);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Date now = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss" );
            String date = sdf.format(now);

            // On any failure the line is rebuilt from at most the first 100 characters of the
            // text, with a marker appended.
            text = date + " " + tag.toUpperCase() + " " + text.substring(0, Math.min(text.length(), 100) ) + " shorted beacause caused exception";
            Application.logPreferences.setLog("\n" + text, ctx);
        }
    }
}
