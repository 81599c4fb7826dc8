/*
 * Dims the screen behind a shown PopupWindow. It walks up from the content view to the popup's
 * top-level window view and gives that view dim-behind window params. The new params are pushed to
 * the window manager when the view is attached.
 */
package com.gardenor.utility;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class PopupWindowUtil
{
    /**
     * Dims the background outside the popup
     */
    public static void dimPopupWindow( PopupWindow popupWindow, final Context context )
    {
        View container;

        // Which ancestor is the window root depends on whether a background is set and on the
        // platform. On M and later, with a background, it is two parents up; without a background
        // it is one. Before M each case sits one level lower.
        if ( popupWindow.getBackground() == null )
        {
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
            {
                container = ( View ) popupWindow.getContentView().getParent();
            }
            else
            {
                container = popupWindow.getContentView();
            }
        }
        else
        {
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
            {
                container = ( View ) popupWindow.getContentView().getParent().getParent();
            }
            else
            {
                container = ( View ) popupWindow.getContentView().getParent();
            }
        }

        final WindowManager wm = ( WindowManager ) context.getSystemService( Context.WINDOW_SERVICE );
        // The cast holds only for a top-level window view, whose params are
        // WindowManager.LayoutParams; picking the wrong ancestor would throw ClassCastException.
        final WindowManager.LayoutParams lp = ( WindowManager.LayoutParams ) container.getLayoutParams();
        // Plain assignment replaces every existing window flag with dim-behind alone.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // 0.3 on the 0-to-1 dim scale darkens the content behind the popup to about 30% toward
        // black.
        lp.dimAmount = 0.3f;

        // The new layout params are applied once the container is attached to its window
        final View dimmedView = container;
        container.addOnAttachStateChangeListener( new View.OnAttachStateChangeListener()
        {
            @Override
            public void onViewAttachedToWindow( View view )
            {
                // Changing the params object alone would not reach the shown window;
                // updateViewLayout applies it.
                wm.updateViewLayout( dimmedView, lp );
            }

            @Override
            public void onViewDetachedFromWindow( View view )
            {
            }
        } );
    }
}
