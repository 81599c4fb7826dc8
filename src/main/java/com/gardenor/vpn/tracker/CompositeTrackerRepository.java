/*
 * Chains two repositories as a fallback: the list comes from the first, and only when it throws
 * IOException is the second asked, whose own IOException then reaches the caller.
 */
package com.gardenor.vpn.tracker;

import java.io.IOException;
import java.util.List;

class CompositeTrackerRepository implements TrackerRepository {

    private final TrackerRepository first;
    private final TrackerRepository second;

    CompositeTrackerRepository(TrackerRepository first, TrackerRepository second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public List<MobileTracker> get() throws IOException {
        try {
            return first.get();
        } catch (IOException e) {
            return second.get();
        }
    }
}
