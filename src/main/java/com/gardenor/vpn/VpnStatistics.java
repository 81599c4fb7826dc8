/*
 * Counts blocked trackers, with one Entry per tracker name plus a running total; blocked and clone
 * are synchronized against each other.
 */
package com.gardenor.vpn;

import androidx.annotation.NonNull;

import com.gardenor.vpn.tracker.MobileTracker;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class VpnStatistics implements Cloneable {
    /**
     * Keyed by tracker name; the first block of a name creates its Entry.
     */
    private final Map<String, Entry> entries;

    private long total;

    public VpnStatistics() {
        entries = new HashMap<>();
    }

    public synchronized void blocked(final MobileTracker tracker) {
        Entry entry = entries.get(tracker.name);
        if (entry == null) {
            entry = new Entry(tracker);
            entries.put(tracker.name, entry);
        }
        entry.increment();
        total = total + 1;
    }

    /**
     * Returns the live values view, not a copy, and takes no lock; clone gives a separate map.
     */
    public Collection<Entry> entries() {
        return entries.values();
    }

    public int size() {
        return entries.size();
    }

    public long total() {
        return total;
    }

    @NonNull
    @Override
    public synchronized VpnStatistics clone() {
        return new VpnStatistics(this);
    }

    /**
     * The copy gets a new map and the total at that moment, but it shares the Entry objects, so
     * their counts keep changing with the original.
     */
    private VpnStatistics(@NonNull VpnStatistics statistics) {
        this(statistics.entries);
        total = statistics.total;
    }

    private VpnStatistics(@NonNull Map<String, Entry> entries) {
        this.entries = new HashMap<>(entries);
    }

    public static class Entry {
        private final String name;
        private final String domain;

        private int count;

        Entry(@NonNull final MobileTracker tracker) {
            name = tracker.name;
            domain = tracker.domain;
        }

        public int count() {
            return count;
        }

        /**
         * Equality and hash use only the name, matching the map key.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || Entry.class != o.getClass())
                return false;
            final Entry entry = (Entry) o;
            return Objects.equals(name, entry.name);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name);
        }

        void increment() {
            ++count;
        }

        public String name() {
            return name;
        }
    }
}
