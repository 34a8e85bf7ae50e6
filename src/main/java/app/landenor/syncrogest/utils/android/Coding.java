package app.landenor.syncrogest.utils.android;

import android.os.Build;

public class Coding {

    /**
     * From Marshmallow (API 23) dangerous permissions are asked at run time.
     */
    public static boolean isMarshmallowSdk() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
