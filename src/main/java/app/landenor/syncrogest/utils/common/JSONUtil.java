/*
 * Wraps an org.json JSONObject and reads typed fields, returning the caller's fallback whenever
 * the key is absent or holds JSON null. The wrapped object is supplied through the constructor or
 * setJSONObject and must be set before any opt call, since each call reads from it.
 */
package app.landenor.syncrogest.utils.common;

import org.json.JSONObject;

public class JSONUtil {

    private JSONObject obj = null;

    public JSONUtil()
    {
    }

    public JSONUtil(JSONObject obj)
    {
        this.obj = obj;
    }

    public String optString(String name, String fallback)
    {
        if (obj.isNull(name)) return fallback;

        return obj.optString(name);
    }

    public int optInt(String name, int fallback)
    {
        if (obj.isNull(name)) return fallback;

        return obj.optInt(name, fallback);
    }

    public long optLong(String name, long fallback)
    {
        if (obj.isNull(name)) return fallback;

        return obj.optLong(name, fallback);
    }

    /**
     * Reads the field as a number and yields true only for 1. A value of 1 or "1" gives true,
     * while 0, 2 or a non-numeric value such as JSON true gives false.
     */
    public boolean optBoolean(String name, boolean fallback)
    {
        if (obj.isNull(name)) return fallback;

        return (obj.optInt(name, 0) == 1);
    }

    /**
     * Utilizzare se il booleano nel json è realmente a true o false e non 0/1
     */
    public boolean optBooleanReal(String name, boolean fallback)
    {
        if (obj.isNull(name)) return fallback;

        return obj.optBoolean(name, false);
    }

    /**
     * Parses the field's string form, so 3 or "3.5" convert, while "abc" returns the fallback.
     */
    public Float optFloat(String name, Float fallback)
    {
        if (obj.isNull(name)) return fallback;

        try {
            return Float.parseFloat(obj.optString(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public Double optDouble(String name, Double fallback) {
        if (obj.isNull(name)) return fallback;

        try {
            return Double.parseDouble(obj.optString(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public JSONObject getJSONObject()
    {
        return obj;
    }

    public void setJSONObject(JSONObject obj)
    {
        this.obj = obj;
    }
}
