/*
 * Declares the check that decides whether a queried domain may be resolved.
 */
package com.gardenor.vpn;

public interface Filter
{
	boolean allowed( String domain );
}
