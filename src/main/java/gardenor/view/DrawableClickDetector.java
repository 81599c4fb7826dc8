/*
 * Maps a touch on a TextView to the compound drawable under it and passes that drawable's side to
 * listeners. TapListener, a GestureDetector callback, calls findClickedGravity on down and again
 * on single tap up. That method asks layoutDrawableRect to place each drawable that is set at its
 * position inside the view's padding, widens the box by a touch tolerance and tests the touch
 * point. On a hit, listeners are asked from the end of the list backwards; the first to return
 * true ends the walk and plays a click sound. The single drawableBounds rect is reused and
 * overwritten by every test.
 */
package gardenor.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.widget.TextView;

import java.util.List;

public class DrawableClickDetector {
    
    public interface OnDrawableClickListener {
        public boolean onDrawableClick(TextView view, int gravity);
    }
    
    /**
     * Order in which sides are tested; when widened boxes overlap, the earlier side wins, so a
     * touch on both the right and the top box reports RIGHT.
     */
    private static final int[] gravities = { Gravity.RIGHT, Gravity.LEFT, Gravity.TOP, Gravity.BOTTOM };
    
    private TextView view;
    
    private List<OnDrawableClickListener> listeners;
    
    private Rect drawableBounds;
    
    /**
     * Returns the gravity of the first drawable whose widened box contains the touch, or
     * Gravity.NO_GRAVITY when no box does or no drawables are set. The MotionEvent coordinates are
     * relative to the view, the same space layoutDrawableRect places boxes in.
     */
    private int findClickedGravity(MotionEvent motionEvent)
    {
        int ex = (int)motionEvent.getX();
        int ey = (int)motionEvent.getY();
        
        int toleranceDp = 8;
        // Gives 8 dp of slack around each drawable; dpToPx converts it using the screen's
        // horizontal dpi.
        int tolerancePx = dpToPx(view.getContext(), toleranceDp);
        
        int clickedGravity = Gravity.NO_GRAVITY;
        
        for (int gravity : gravities)
        {
            if (!layoutDrawableRect(gravity, drawableBounds))
            {
                continue;
            }
            
            // A negative inset grows the rect on every side: a 24×24 px icon with a 16 px
            // tolerance becomes a 56×56 px target.
            drawableBounds.inset(-tolerancePx, -tolerancePx);
            
            if (drawableBounds.contains(ex, ey))
            {
                clickedGravity = gravity;
                break;
            }
        }
        
        return clickedGravity;
    }
    
    /**
     * Scales by horizontal dpi over the 160 dpi baseline, so at an xdpi of 320, 8 dp becomes
     * round(8 × 2.0) = 16 px.
     */
    private static int dpToPx(Context context, int dp)
    {
        return Math.round(dp * (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }
    
    /**
     * Copies the drawable's bounds into the given rect, then moves the rect so it sits against the
     * padding on the drawable's own edge and is centred on the other axis of the full view. For
     * example, with a view 100 px high and a drawable 24 px high, the top is 50 − 12 = 38. Returns
     * false without touching the rect when that side has no drawable.
     */
    private boolean layoutDrawableRect(int gravity, Rect drawableBounds)
    {
        int tvWidth = view.getWidth();
        int tvHeight = view.getHeight();
        
        int tvPaddingLeft = view.getPaddingLeft();
        int tvPaddingTop = view.getPaddingTop();
        int tvPaddingRight = view.getPaddingRight();
        int tvPaddingBottom = view.getPaddingBottom();
        
        Drawable ds = getCompoundDrawable(gravity);
        
        if (ds == null)
        {
            return false;
        }
        
        Rect bounds = ds.getBounds();
        
        drawableBounds.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
        
        switch (gravity)
        {
            case Gravity.RIGHT:
                // Right side: x = width − drawable width − right padding, e.g. 300 − 24 − 16 =
                // 260.
                drawableBounds.offsetTo(tvWidth - bounds.width() - tvPaddingRight, tvHeight / 2 - bounds.height() / 2);
                break;
            case Gravity.LEFT:
                drawableBounds.offsetTo(tvPaddingLeft, tvHeight / 2 - bounds.height() / 2);
                break;
            case Gravity.TOP:
                drawableBounds.offsetTo(tvWidth / 2 - bounds.width() / 2, tvPaddingTop);
                break;
            case Gravity.BOTTOM:
                drawableBounds.offsetTo(tvWidth / 2 - bounds.width() / 2, tvHeight - bounds.height() - tvPaddingBottom);
                break;
        } 
        
        return true;
    }
    
    // compound drawables are ordered left, top, right, bottom
    private Drawable getCompoundDrawable(int gravity)
    {
        switch (gravity)
        {
            case Gravity.RIGHT:
                return view.getCompoundDrawables()[2];
            case Gravity.LEFT:
                return view.getCompoundDrawables()[0];
            case Gravity.TOP:
                return view.getCompoundDrawables()[1];
            case Gravity.BOTTOM:
                return view.getCompoundDrawables()[3];
            default:
                return null;
        }
    }
    
    /**
     * Routes gesture callbacks back into the detector. Both callbacks re-run the hit test, because
     * the down and up positions can differ.
     */
    private class TapListener extends GestureDetector.SimpleOnGestureListener
    {
        DrawableClickDetector detector;
        
        @Override
        public boolean onDown(MotionEvent motionEvent)
        {
            // Returns true only when the touch starts on a drawable, so other touches are reported
            // as unhandled.
            return detector.findClickedGravity(motionEvent) != Gravity.NO_GRAVITY;
        }
        
        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent)
        {
            final int clickedGravity = detector.findClickedGravity(motionEvent);
            
            if (clickedGravity == Gravity.NO_GRAVITY)
            {
                return false;
            }
            
            if (detector.listeners != null)
            {
                // Walks from the end of the list towards the start; a listener returning true
                // consumes the tap and the rest are not asked.
                for (int i = detector.listeners.size() - 1; i >= 0; i--)
                {
                    if (detector.listeners.get(i).onDrawableClick(detector.view, clickedGravity))
                    {
                        // The click sound plays only when some listener handled the tap.
                        detector.view.playSoundEffect(SoundEffectConstants.CLICK);
                        return true;
                    }
                }
            }
            
            return false;
        }
        
    }
}
