/*
 * Helpers that close descriptors, sockets and streams, accepting null and swallowing close errors,
 * plus two factories that turn checked exceptions into RuntimeException.
 */
package com.gardenor.vpn;

import android.os.ParcelFileDescriptor;
import android.system.ErrnoException;
import android.system.Os;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.SocketException;

import org.xbill.DNS.Name;
import org.xbill.DNS.TextParseException;

public final class Utils {
    private static final String TAG = "Utils";

    private Utils() {
    }

    /**
     * Skips null and descriptors already marked invalid; an ErrnoException from close is dropped.
     */
    public static void closeQuietly(@Nullable final FileDescriptor descriptor) {
        try {
            if (descriptor != null && descriptor.valid()) {
                Os.close(descriptor);
            }
        } catch (ErrnoException ignored) {
            // ignore
        }
    }

    @NonNull
    public static DatagramSocket getDatagramSocketQuietly() {
        try {
            return new DatagramSocket();
        } catch (SocketException ignored) {
            throw new RuntimeException(ignored);
        }
    }

    @NonNull
    public static Name nameOf(@NonNull String name) {
        try {
            return new Name(name);
        } catch (TextParseException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Catches Throwable rather than only IOException, so nothing thrown by close escapes.
     */
    public static void closeQuietly(@Nullable final DatagramSocket socket) {
        try {
            if (socket != null && !socket.isClosed()) {
                socket.close();
            }
        } catch (Throwable ignored) {
            // ignored
        }
    }

    /**
     * The ParcelFileDescriptor, InputStream and OutputStream overloads share one pattern: null is
     * a no-op and an IOException from close is ignored.
     */
    public static void closeQuietly(@Nullable final ParcelFileDescriptor descriptor) {
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException ignored) {
                // ignore
            }
        }
    }

    public static void closeQuietly(@Nullable final InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    public static void closeQuietly(@Nullable final OutputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
