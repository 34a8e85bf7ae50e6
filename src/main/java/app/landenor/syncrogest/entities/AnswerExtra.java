/*
 * Wraps a single optional note read from the "note" key of a JSONUtil object, with null as
 * fallback; print logs it only when present.
 */
package app.landenor.syncrogest.entities;

import android.util.Log;

import app.landenor.syncrogest.utils.common.JSONUtil;

public class AnswerExtra {
    private String note;
    public AnswerExtra(){
        note = null;
    }
    public AnswerExtra(JSONUtil jsonUtil){
        note = jsonUtil.optString("note",null);
    }
    public void print(){
        if(note!=null) Log.d("note", note);
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
