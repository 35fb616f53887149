/*
 * Holds one static Handler for posting work; initializeHandler must run first, on the thread that
 * should run the posts, because the handler it creates binds to the calling thread's looper.
 */
package com.fenreren.utils;

import android.os.Handler;

public class UIThread
{
    private static Handler uiHandler = null;

    public static void executeInUIThread(Runnable r)
    {
        uiHandler.post(r);
    }

    public static void initializeHandler(Handler handler)
    {
        if (uiHandler == null)
        {
            uiHandler = new Handler();
        }
    }
}
