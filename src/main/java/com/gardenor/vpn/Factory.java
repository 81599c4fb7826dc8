/*
 * Declares a one-method creator of T values; Forwarder uses it to get sockets.
 */
package com.gardenor.vpn;

interface Factory< T >
{
    T create();
}
