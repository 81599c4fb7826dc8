/*
 * Holds one tracker entry as Gson maps it from JSON, where the short keys n and d carry the name
 * and domain.
 */
package com.gardenor.vpn.tracker;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class MobileTracker {

    @SerializedName("n")
    public String name;
    @SerializedName("d")
    public String domain;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class comparison means a subclass instance never equals a MobileTracker.
        if (o == null || MobileTracker.class != o.getClass()) return false;
        MobileTracker that = (MobileTracker) o;
        return Objects.equals(domain, that.domain) && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(domain, name);
    }
}
