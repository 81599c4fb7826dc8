package com.gardenor.common.widget;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.StringRes;

/**
 * Short confirmation or error message shown over the current screen. Each show call posts a new
 * toast and returns it, already shown.
 */
public class NotificationToast
{
    private final Context context;

    public NotificationToast( Context context )
    {
        this.context = context;
    }

    public Toast show( @StringRes int textRes )
    {
        return show( context.getText( textRes ) );
    }

    public Toast show( CharSequence text )
    {
        Toast toast = Toast.makeText( context, text, Toast.LENGTH_SHORT );
        toast.show();
        return toast;
    }
}
