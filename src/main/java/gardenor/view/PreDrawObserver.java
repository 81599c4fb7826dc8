/*
 * Waits until a view has been laid out with a non-zero size and then hands it to a callback, using
 * a pre-draw listener on the view's tree observer. The callback can return false to be asked again
 * on the next pre-draw. Once it returns true, or cancel is called, the listener is removed and the
 * callback dropped. The view is held weakly, so a pending observer does not keep the view alive.
 */
package gardenor.view;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import gardenor.utils.Cancellable;

public class PreDrawObserver<T extends View> implements ViewTreeObserver.OnPreDrawListener, Cancellable {
    
    public interface Callback<T> {
        boolean onViewReady(@NonNull T view);
    }
    
    private final WeakReference<T> viewRef;
    private Callback callback;
    
    public PreDrawObserver(@NonNull T view, @NonNull Callback<T> callback)
    {
        viewRef = new WeakReference<>(view);
        this.callback = callback;
        view.getViewTreeObserver().addOnPreDrawListener(this);
    }
    
    @Override
    public void cancel()
    {
        View view = viewRef.get();
        callback = null;
        
        if (view == null)
        {
            return;
        }
        
        ViewTreeObserver vto = view.getViewTreeObserver();
        
        // Calling a dead ViewTreeObserver throws, so removal is skipped; the callback is already
        // cleared.
        if (!vto.isAlive())
        {
            return;
        }
        
        vto.removeOnPreDrawListener(this);
    }
    
    @Override
    public boolean onPreDraw()
    {
        final View view = viewRef.get();
        
        if (view == null)
        {
            callback = null;
            return true;
        }
        
        ViewTreeObserver vto = view.getViewTreeObserver();
        
        if (!vto.isAlive())
        {
            return true;
        }
        
        int vw = view.getWidth();
        int vh = view.getHeight();
        
        // Not laid out yet, so keep waiting; returning true lets the current frame draw.
        if (vw <= 0 || vh <= 0)
        {
            return true;
        }
        
        // A null callback, left by cancel, falls through to unregistering.
        if (callback != null && !callback.onViewReady(view))
        {
            return true;
        }
        
        // stop listening
        vto.removeOnPreDrawListener(this);
        callback = null;
        
        return true;
    }
}
