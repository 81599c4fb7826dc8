/*
 * Blocks a domain when the TrackerUpdater returns a tracker for it, and reports each blocked
 * lookup to an optional listener.
 */
package com.gardenor.vpn;

import androidx.annotation.NonNull;

import com.gardenor.vpn.tracker.MobileTracker;
import com.gardenor.vpn.tracker.TrackerUpdater;

public class TrackerFilter implements Filter
{
    private static final String TAG = "TrackerFilter";

    private final TrackerUpdater mTrackerUpdater;
    private final OnTrackerBlockedListener mListener;

    public TrackerFilter( TrackerUpdater trackerUpdater, OnTrackerBlockedListener listener )
    {
        this.mTrackerUpdater = trackerUpdater;
        this.mListener = listener;
    }

    @Override
    public boolean allowed( final String domain )
    {
        MobileTracker mobileTracker = mTrackerUpdater.get( domain );
        // The listener may be null; the block decision is the same either way, and only the
        // callback is skipped.
        if ( mobileTracker != null && mListener != null )
        {
            mListener.onTrackerBlocked( mobileTracker );
        }

        return mobileTracker == null;
    }

    public interface OnTrackerBlockedListener
    {
        void onTrackerBlocked( @NonNull MobileTracker tracker );
    }
}
