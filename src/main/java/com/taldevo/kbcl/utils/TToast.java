/*
 * Shows toasts through one cached Toast held by a soft reference. A null context reuses the last
 * toast if the garbage collector has not cleared it; when no toast is available, the text is
 * logged instead.
 */
package com.taldevo.kbcl.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.lang.ref.SoftReference;

/**
 * Toast统一管理类
 *
 */
public final class TToast {
    private static SoftReference<Toast> sToast;

    public static void show(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }
    public static void show(Context context, String text, int duration) {
        Toast toast = getToast(context);
        if (toast != null) {
            toast.setDuration(duration);
            // String.valueOf turns a null text into "null".
            toast.setText(String.valueOf(text));
            toast.show();
        } else {
            Log.i("TToast", "toast msg: " + text);
        }
    }

    /**
     * Each non-null context creates a new toast from the application context and replaces the
     * cached reference.
     */
    private static Toast getToast(Context context) {
        if (context == null) {
            return sToast != null ? sToast.get() : null;
        }
        Toast toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
        sToast = new SoftReference<>(toast);
        return toast;
    }

    /**
     * Drops the cache, so null-context calls only log until a context is given again.
     */
    public static void reset() {
        sToast = null;
    }
}
