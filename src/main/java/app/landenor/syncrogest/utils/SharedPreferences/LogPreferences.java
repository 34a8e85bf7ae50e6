/*
 * Manages daily text logs in the app-private "Logs" directory, one file per day named by a
 * dd_MM_yyyy pattern. setLog appends entries to today's file and pulisciLogOld empties it.
 * puliziaLog, on a background thread, deletes day files older than the retention period and
 * empties a tmp folder on external storage. getLog zips the whole log directory into the app's
 * external files dir and returns the archive path. The retention days live in the "LOGPREFERENCES"
 * SharedPreferences file, and every method resolves the log directory through the Context given to
 * the constructor.
 */
package app.landenor.syncrogest.utils.SharedPreferences;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import app.landenor.syncrogest.Application;
import app.landenor.syncrogest.utils.common.LogUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.zeroturnaround.zip.ZipUtil;

import pub.devrel.easypermissions.EasyPermissions;

public class LogPreferences {
    Context context;
    SharedPreferences logPreferences;
    public static final String PULIZIA_LOG_DAY = "PULIZIA_LOG_DAY" ;
    public static final String LOGPREFERENCES_KEY = "LOGPREFERENCES" ;

    public LogPreferences(Context context) {
        this.context = context;
    }

    public SharedPreferences getSharedPrefs() {

        logPreferences = context.getSharedPreferences(LOGPREFERENCES_KEY, Context.MODE_PRIVATE);


        return logPreferences;
    }

    public SharedPreferences.Editor getSharedPrefsEditor(){
        return getSharedPrefs().edit();
    }

    public void setPuliziaLogDay(int days) {
        SharedPreferences.Editor editor = getSharedPrefsEditor();
        editor.putInt(PULIZIA_LOG_DAY, days);
        editor.commit();
    }

    public int getPuliziaLogDay() {
        // The retention period defaults to 10 days when none has been set.
        return getSharedPrefs().getInt(PULIZIA_LOG_DAY, 10);
    }


    /**
     * ctx is only checked for null; the directory always comes from the constructor's context.
     */
    public void setLog(String logString, Context ctx) {

        if(ctx != null){

            boolean firstCreation = false;

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd_MM_yyyy");

            File mydir = this.context.getDir( "Logs", Context.MODE_PRIVATE); //Creating an internal dir;
            File folder = new File(mydir.getAbsolutePath());
            // Every call on the same local day resolves to the same file, so the day's entries
            // accumulate in one place.
            File file = new File(folder + "/" + simpleDateFormat.format(new Date()) + ".txt");
            if(!file.exists()){
                try {
                    file.createNewFile();
                    // firstCreation is set only when this call created the file, so the first
                    // entry of a day has no leading newline. If createNewFile fails it stays
                    // false, and the append below still creates the file.
                    firstCreation = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            try {

                // Append mode keeps earlier entries for the same day.
                // No charset is given, so the platform default charset is used.
                try (FileOutputStream fOut = new FileOutputStream(file, true);
                     OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fOut)) {

                    if(firstCreation) {
                        outputStreamWriter.write(logString);
                    }else{
                        // Later entries get a newline before the text, which keeps one entry per
                        // line with no trailing newline at the end of the file.
                        outputStreamWriter.write("\n"+ logString);
                    }
                }

            }catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void pulisciLogOld(Context ctx) {
        if(ctx != null){

            // Nothing happens unless WRITE_EXTERNAL_STORAGE is granted.
            if(EasyPermissions.hasPermissions(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd_MM_yyyy");
                File mydir = this.context.getDir("Logs", Context.MODE_PRIVATE); //Creating an internal dir;
                File folder = new File(mydir.getAbsolutePath());

                File file = new File(folder + "/" + simpleDateFormat.format(new Date()) + ".txt");
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {

                    // Deleting and then recreating the file leaves today's log empty while keeping
                    // the file present for setLog.
                    file.delete();

                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    public void puliziaLog(Context context){

        // The work runs on a new thread, so the caller returns at once. The retention days are
        // read inside that thread.
        Runnable puliziaLog = () -> {

            if (context != null) {

                // verifica che ci siano i permessi di scrittura
                if (EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    LogUtility.appendData("CronCheck pulizia log: ", getClass().getName(), Application.context);
                    File mydir = context.getDir("Logs", Context.MODE_PRIVATE); //ottengo il dir di logs
                    File folder = new File(mydir.getAbsolutePath());
                    if(folder.list() != null){

                        int length = folder.listFiles().length;
                        int sizeArray = folder.list().length;

                        File[] listfileFromFolder = folder.listFiles();
                        LogUtility.appendData("CronCheck pulizia exist files, now check files older than: " + getPuliziaLogDay(), getClass().getName(), Application.context);
                        for(int i = 0; i < length; i++){

                            String nomeFile = listfileFromFolder[i].getName();
                            File file =  new File(folder + "/" + nomeFile) ;

                            if(file.exists()){
                                // Stripping the extension leaves the date part; a name that does
                                // not parse with the pattern throws ParseException and that file
                                // is kept.
                                nomeFile= nomeFile.replaceAll(".txt", "");
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd_MM_yyyy");
                                Date dashuno_date = null;
                                try {
                                    dashuno_date = simpleDateFormat.parse(nomeFile);

                                    Calendar dashuno_date_cal = Calendar.getInstance();
                                    dashuno_date_cal.setTime(dashuno_date);

                                    // The parsed date is midnight of the file's day. With the
                                    // default 10 days, a file for day D is deleted by any run on
                                    // day D+10 or later, because D+10 at midnight is then before
                                    // now.
                                    dashuno_date_cal.add(Calendar.DATE, getPuliziaLogDay());  // number of days to add
                                    Calendar now = Calendar.getInstance();
                                    boolean data_ok = dashuno_date_cal.before(now);

                                    if(data_ok){
                                        if (file.delete()) {
                                            Log.e("DELBK", "OK");
                                        }
                                    }

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // cancello il contenuto della cartella tmp
                    File dirTMP = new File(Environment.getExternalStorageDirectory() + "/tmp");
                    if (dirTMP.exists()) {
                        if(dirTMP.list() != null){
                            File[] listfileFromTmp = dirTMP.listFiles();
                            for (int i = 0; listfileFromTmp != null && i < listfileFromTmp.length; ++i) {
                                String nomeFile = listfileFromTmp[i].getName();
                                File file = new File(dirTMP + "/" + nomeFile);
                                file.delete();
                            }
                        }
                    }
                }
            }
        };

        Thread t = new Thread(puliziaLog);
        t.start();
    }

    /**
     *
     * @param ctx -> contesto del fragment
     * @return path to file
     */
    public String getLog(Context ctx){

        if(ctx != null){
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd_MM_yyyy");

            File mydir = this.context.getDir( "Logs", Context.MODE_PRIVATE);

            File folder = new File(mydir.getAbsolutePath());
            String folderTmp = ctx.getExternalFilesDir(null) + "/tmp";
            File tmpPathDirectory= new File(folderTmp);
            if(!tmpPathDirectory.exists()){
                tmpPathDirectory.mkdir();
            }

            File file = new File(ctx.getExternalFilesDir(null) + "/" + "Folder_logs_" + simpleDateFormat.format(new Date()) + ".zip");
            // Any zip already made today is removed first, so the archive reflects the current
            // logs.
            if(file.exists()){
                file.delete();
            }

            if(folder.list() != null && folder.list().length > 0){
                // ZipUtil.pack writes the contents of the log directory into the zip file.
                ZipUtil.pack(folder, file);
                if(file.exists()){
                    return file.getAbsolutePath();
                }
            }

        }

        return null;
    }

}
