/*
 * Supplies the tracker list from one source, throwing IOException when that source fails.
 */
package com.gardenor.vpn.tracker;

import java.io.IOException;
import java.util.List;

public interface TrackerRepository {

    List<MobileTracker> get() throws IOException;
}
