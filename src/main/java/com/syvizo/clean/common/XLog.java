/*
 * Thin gate over android.util.Log in which every method logs only while the shared static
 * isProduct flag is false, so setting it true silences all of them at once. Static methods take an
 * explicit tag or fall back to the static TAG. The doubled-letter instance methods use the tag
 * fixed when the object was built.
 */
package com.syvizo.clean.common;

import android.util.Log;

public class XLog {
    /**
     * Defaults to true, so nothing is logged until some caller sets it false; it is shared by all
     * instances.
     */
    public static boolean isProduct = true;
    public static String TAG = "SDKLog";
    private String tag = "SDKLog";

    public XLog(String tag) {
        this.tag = tag;
    }

    public XLog(Object obj) {
        // Uses the runtime class's simple name, so an anonymous class yields an empty tag.
        tag = obj.getClass().getSimpleName();
    }

    public static void d(String tag, Object msg) {
        if (!isProduct) {
            // msg.toString() runs only inside the gate, so a null msg throws only while logging is
            // enabled.
            Log.d(tag, msg.toString());
        }
    }


    public static void d(Object msg) {
        if (!isProduct) {
            Log.d(TAG, msg.toString());
        }
    }

    public void dd(Object msg) {
        if (!isProduct) {
            Log.d(tag, msg.toString());
        }
    }

    public static void v(String tag, Object msg) {
        if (!isProduct) {
            Log.v(tag, msg.toString());
        }
    }

    public static void v( Object msg) {
        if (!isProduct) {
            Log.v(TAG, msg.toString());
        }
    }

    public void vv(Object msg) {
        if (!isProduct) {
            Log.v(tag, msg.toString());
        }
    }

    public static void i(String tag, Object msg) {
        if (!isProduct) {
            Log.i(tag, msg.toString());
        }
    }

    public static void i( Object msg) {
        if (!isProduct) {
            Log.i(TAG, msg.toString());
        }
    }

    public void ii(Object msg) {
        if (!isProduct) {
            Log.i(tag, msg.toString());
        }
    }

    public static void w(String tag, Object msg) {
        if (!isProduct) {
            Log.w(tag, msg.toString());
        }
    }

    public static void w( Object msg) {
        if (!isProduct) {
            Log.w(TAG, msg.toString());
        }
    }

    public void ww(Object msg) {
        if (!isProduct) {
            Log.w(tag, msg.toString());
        }
    }

    public static void e(String tag, Object msg) {
        if (!isProduct) {
            Log.e(tag, msg.toString());
        }
    }

    public static void e( Object msg) {
        if (!isProduct) {
            Log.e(TAG, msg.toString());
        }
    }

    public void ee(Object msg) {
        if (!isProduct) {
            Log.e(tag, msg.toString());
        }
    }

}
