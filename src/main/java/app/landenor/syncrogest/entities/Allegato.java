/*
 * Holds the metadata of one file attachment, built either empty or from a JSONUtil object whose
 * keys match the field names. Two boolean flags sit alongside the data and are never read from
 * JSON. print writes the non-null values to the Android debug log. Two methods build time-based
 * names for cases where no original name is usable.
 */
package app.landenor.syncrogest.entities;

import android.util.Log;

import app.landenor.syncrogest.utils.common.JSONUtil;

import java.io.Serializable;

@SuppressWarnings("WeakerAccess")
public class Allegato implements Serializable{


    /**
     * Fixed serialization id, so an instance serialized by one build can be read by another while
     * the fields stay compatible.
     */
    private static final long serialVersionUID = -8623168467176869552L;


    /**
     * Any of these may be null, since the JSON constructor passes null as the fallback for every
     * key.
     */
    private String file_id,file_name,file_orig_name,file_raw_name,file_type, file_ext, file_path;
    /**
     * Boxed Float, so a missing size can stay null instead of reading as zero.
     */
    private Float file_size;

    /**
     * Not filled from JSON; both flags start false and change only through their setters.
     */
    private boolean inProgress = false;
    private boolean checked = false;

    public Allegato(){
        file_id = null;
        file_name = null;
        file_orig_name = null;
        file_raw_name = null;
        file_size = null;
        file_type = null;
        file_ext = null;
        file_path = null;
    }
    public Allegato(JSONUtil jsonUtil){
        file_id = jsonUtil.optString("file_id", null);
        file_name = jsonUtil.optString("file_name", null);
        file_orig_name = jsonUtil.optString("file_orig_name", null);
        file_raw_name = jsonUtil.optString("file_raw_name", null);
        file_size = jsonUtil.optFloat("file_size", null);
        file_type = jsonUtil.optString("file_type", null);
        file_ext = jsonUtil.optString("file_ext", null);
        file_path = jsonUtil.optString("file_path", null);
    }
    /**
     * Logs each non-null field with its own name as tag and skips null fields; file_size is turned
     * into text with String.valueOf.
     */
    public void print(){
        if(file_id!=null) Log.d("file_id", file_id);
        if(file_name!=null) Log.d("file_name", file_name);
        if(file_orig_name!=null) Log.d("file_orig_name", file_orig_name);
        if(file_raw_name!=null) Log.d("file_raw_name", file_raw_name);
        if(file_size!=null) Log.d("file_size", String.valueOf(file_size));
        if(file_type!=null) Log.d("file_type", file_type);
        if(file_ext!=null) Log.d("file_ext", file_ext);
        if(file_path!=null) Log.d("file_path", file_path);
    }

    /**
     * The fallback is computed on each call and never stored, so two calls on an attachment
     * without an original name can return different values.
     */
    public String getFileOrigName() {
        //se il nome originale manca, usa un timestamp
        return file_orig_name==null?""+System.currentTimeMillis():file_orig_name;
    }

    /**
     * Ignores every field and returns the current time in milliseconds as text, so calls made in
     * different milliseconds give different names.
     */
    public String generateNameFileDownload(){
        return ""+System.currentTimeMillis();
    }

    public String getFileExt() {
        return file_ext;
    }

    public String getFileName() {
        return file_name;
    }

    public String getFilePath() {
        return file_path;
    }

    public String getFileRawName() {
        return file_raw_name;
    }

    public Float getFileSize() {
        return file_size;
    }

    public String getFileType() {
        return file_type;
    }

    public String getFile_id() {
        return file_id;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setFileExt(String file_ext) {
        this.file_ext = file_ext;
    }

    public void setFileName(String file_name) {
        this.file_name = file_name;
    }

    public void setFileOrigName(String file_orig_name) {
        this.file_orig_name = file_orig_name;
    }

    public void setFilePath(String file_path) {
        this.file_path = file_path;
    }

    public void setFileRawName(String file_raw_name) {
        this.file_raw_name = file_raw_name;
    }

    public void setFileSize(Float file_size) {
        this.file_size = file_size;
    }

    public void setFileType(String file_type) {
        this.file_type = file_type;
    }

    public void setFile_id(String file_id) {
        this.file_id = file_id;
    }

    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }
}
