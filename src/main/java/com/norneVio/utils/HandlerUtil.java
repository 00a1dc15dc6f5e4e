/*
 * Each call makes a new Handler that posts work to the main thread.
 */
package com.norneVio.utils;

import android.os.Handler;
import android.os.Looper;

public class HandlerUtil {

    public static Handler getHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
