/*
 * Shows a focusable, centered popup that holds one error message and a dismiss button, with the
 * screen behind it dimmed. Both constructors lead to the String one. It inflates the layout, fills
 * in the text and wires the button to close the popup. show() then places the popup and hands it
 * to PopupWindowUtil for dimming.
 */
package com.gardenor.activity;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.gardenor.utility.PopupWindowUtil;

import gardenor.R;

public class ErrorPopupWindow
{
    private final PopupWindow errorPopUp;
    private final Context context;
    private final View layout;

    public ErrorPopupWindow( Context context, @StringRes int message )
    {
        this( context, context.getString( message ) );
    }

    public void show()
    {
        if ( context != null )
        {
            errorPopUp.showAtLocation( layout, Gravity.CENTER, 0, 0 );
            PopupWindowUtil.dimPopupWindow( errorPopUp, context );
        }
    }

    public ErrorPopupWindow( Context context, String message )
    {
        this.context = context;

        LayoutInflater inflater = ( LayoutInflater ) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // The layout is inflated with a null parent because the popup window hosts it, not an
        // existing view group.
        layout = inflater.inflate( R.layout.error_popup, null );
        // The trailing true makes the popup focusable, so it takes input focus from the window
        // beneath while shown.
        errorPopUp = new PopupWindow( layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true );

        Button dismissButton = ( Button ) layout.findViewById( R.id.error_dismiss );
        TextView errorMessage = ( TextView ) layout.findViewById( R.id.error_message );

        errorMessage.setText( message );

        dismissButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                errorPopUp.dismiss();
            }
        } );
    }
}
