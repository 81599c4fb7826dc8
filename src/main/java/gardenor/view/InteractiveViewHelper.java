/*
 * Tracks whether a view counts as interactive, meaning it is shown, attached, in a visible window,
 * on an interactive screen and enabled. The owning view forwards its attach, detach, visibility
 * and window-visibility callbacks to the matching methods. Each of these records one flag and
 * calls updateInteractive, which recomputes the combined state and calls the Callback only when
 * the value changes. It also keeps a screen on/off receiver registered while the view is visible,
 * so screen changes trigger a recompute too.
 */
package gardenor.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

public class InteractiveViewHelper {
    
    public interface Callback {
        void onInteractiveChanged(boolean interactive);
    }
    
    private final View view;
    private final PowerManager powerManager;
    private final Callback callback;
    private BroadcastReceiver screenReceiver;
    private IntentFilter screenFilter;
    
    /**
     * The three visibility inputs; all must be true for the view to count as visible.
     */
    private boolean shown;
    private boolean windowVisible;
    private boolean attached;
    
    private boolean enabled;
    /**
     * Cached result returned by isInteractive; it starts false, and the constructor's first update
     * sets it without a callback.
     */
    private boolean interactive;
    
    public InteractiveViewHelper(@NonNull View view, @NonNull Callback callback) {
        this(view, true, callback);
    }
    
    private boolean isScreenInteractive()
    {
        // PowerManager.isInteractive exists from API 20 (KITKAT_WATCH) on; older releases offer
        // only isScreenOn.
        int apiLevel = Build.VERSION.SDK_INT;
        
        if (apiLevel >= Build.VERSION_CODES.KITKAT_WATCH)
        {
            return powerManager.isInteractive();
        }
        else
        {
            return powerManager.isScreenOn();
        }
    }
    
    public void onAttachedToWindow()
    {
        attached = true;
        updateInteractive(true);
    }
    
    public void onDetachedFromWindow()
    {
        attached = false;
        updateInteractive(true);
    }
    
    public InteractiveViewHelper(@NonNull View view, boolean enabled, @NonNull Callback callback) {
        this.view = view;
        this.callback = callback;

        this.enabled = enabled;

        powerManager = (PowerManager) view.getContext().getSystemService(Context.POWER_SERVICE);

        shown = view.isShown();
        windowVisible = view.getWindowVisibility() == View.VISIBLE;
        
        attached = ViewCompat.isAttachedToWindow(view);
        
        // notify is false, so no callback fires during construction; callers read the starting
        // state through isInteractive.
        updateInteractive(false);
    }
    
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
        updateInteractive(true);
    }
    
    /**
     * When visible and no receiver is held, registers one for screen on and off broadcasts; when
     * not visible, unregisters it. The null checks make repeated calls with the same value do
     * nothing, so the receiver is never registered twice.
     */
    private void updateScreenReceiver(boolean visible)
    {
        if (visible)
        {
            if (screenReceiver == null)
            {
                screenReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent)
                    {
                        updateInteractive(true);
                    }
                };
                
                if (screenFilter == null)
                {
                    screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
                    screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
                }
                
                view.getContext().registerReceiver(screenReceiver, screenFilter);
            }
        }
        else if (screenReceiver != null)
        {
            view.getContext().unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }
    
    private void updateInteractive(boolean notify)
    {
        boolean visible = shown && attached && windowVisible;
        // Because && short-circuits, the screen state is queried only while the view is visible.
        boolean newInteractive = visible && isScreenInteractive() && enabled;
        
        // Runs before the change check, so the receiver follows visibility even when the result
        // stays the same, e.g. a view that is visible but disabled.
        updateScreenReceiver(visible);
        
        if (newInteractive != interactive)
        {
            interactive = newInteractive;
            
            if (notify)
            {
                callback.onInteractiveChanged(newInteractive);
            }
        }
    }
    
    public boolean isInteractive()
    {
        return interactive; 
    }
    
    public void onVisibilityChanged(@NonNull View changedView, int visibility)
    {
        // INVISIBLE and GONE both count as not shown; changedView is not consulted.
        shown = visibility == View.VISIBLE;
        updateInteractive(true);
    }
    
    public void onWindowVisibilityChanged(int windowVisibility)
    {
        windowVisible = windowVisibility == View.VISIBLE;
        updateInteractive(true);
    }
}
