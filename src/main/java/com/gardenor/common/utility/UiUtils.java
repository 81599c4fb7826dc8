/*
 * Two static UI helpers: one turns HTML text into a styled Spanned, and the other reports whether
 * the app's own process is not running in the foreground.
 */
package com.gardenor.common.utility;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import java.util.List;

public class UiUtils
{
    public static Spanned fromHtml( String helpTextHtml )
    {
        // From Android N the two-argument form with legacy mode is used, because older releases
        // have only the one-argument form.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                Html.fromHtml( helpTextHtml, Html.FROM_HTML_MODE_LEGACY ) :
                Html.fromHtml( helpTextHtml );
    }

    public static boolean isInBackground( Context context )
    {
        // The result starts as true, so every early exit and any caught exception report the app
        // as in the background.
        boolean isInBackground = true;

        if ( context == null )
        {
            return isInBackground;
        }

        try
        {
            ActivityManager am = ( ActivityManager ) context.getSystemService( Context.ACTIVITY_SERVICE );

            if ( am == null )
            {
                return isInBackground;
            }

            List< ActivityManager.RunningAppProcessInfo > runningProcesses = am.getRunningAppProcesses();

            if ( runningProcesses == null )
            {
                return isInBackground;
            }

            String packageName = context.getPackageName();

            for ( ActivityManager.RunningAppProcessInfo processInfo : runningProcesses )
            {
                // Only a process that has foreground importance and a name exactly equal to the
                // package name clears the flag; a process named with a suffix after the package
                // would not match.
                if ( processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND )
                {
                    if ( processInfo.processName.equals( packageName ) )
                    {
                        isInBackground = false;
                    }
                }
            }
        }
        catch ( Exception ex )
        {
        }

        return isInBackground;
    }
}
