/*
 * Base Android VPN service that routes DNS traffic for one test-network address into a Tunnel
 * running on its own thread. onStartCommand picks start or stop from the intent action, or from
 * isEnabled when the system restarts the service with no intent. start puts the service in the
 * foreground, builds the interface in establish and launches TunnelThread. The thread reports
 * state through a listener that hops to the main Handler, where it clears mThread, leaves the
 * foreground and notifies bound clients through Binder. Subclasses supply the filter,
 * notification, statistics and enabled flag.
 */
package com.gardenor.vpn;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.AnyThread;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.WeakHashMap;

public abstract class VpnService extends android.net.VpnService {
    private static final String TAG = "VpnService";

    public static final String ACTION_START = "com.gardenor.vpn.action.START";
    public static final String ACTION_STOP = "com.gardenor.vpn.action.STOP";
    public static final String EXTRA_DNS = "com.gardenor.vpn.extra.DNS";

    /**
     * The upstream resolver; the system property "gardenor.vpn.upstream.dns" ("host:port") points it
     * elsewhere, e.g. at a resolver on 127.0.0.1 in tests.
     */
    public static final InetSocketAddress DEFAULT_DNS = upstreamDns(System.getProperty("gardenor.vpn.upstream.dns", "1.1.1.1:53"));

    private static InetSocketAddress upstreamDns(final String hostPort) {
        final int colon = hostPort.lastIndexOf(':');
        return new InetSocketAddress(hostPort.substring(0, colon), Integer.parseInt(hostPort.substring(colon + 1)));
    }

    private static final Boolean DEBUG = false;
    /**
     * Candidate /24 networks for the interface, tried in order by establish.
     */
    private static final String[] IPV4_TEST_NET = {
        "203.0.113", // TEST-NET-3
        "198.51.100", // TEST-NET-2
        "192.0.2" // TEST-NET-1
    };
    private static final String[] APPLICATION_WHITELIST = {
        "com.android.vending",
    };

    /**
     * Built when the service is created, on the main thread, so posted work runs there.
     */
    private final Handler mHandler = new Handler();
    @NonNull
    private final Binder mBinder = new Binder();

    private Integer mNotificationId;
    /**
     * Set in start and cleared only by the posted inactive callback, so isActive stays true until
     * the thread's exit has been handled on the main thread.
     */
    @Nullable
    private TunnelThread mThread;

    @Nullable
    private ParcelFileDescriptor establish() {
        if (DEBUG) Log.v(TAG, "Starting the VPN service");
        final android.net.VpnService.Builder builder = onConfigureVpn();

        try {
            // Excludes this app, so its own upstream sockets go out directly instead of back into
            // the tunnel; a failure here is rethrown unchecked.
            builder.addDisallowedApplication(getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }

        // Keep whitelisted applications out of the VPN
        for (String allowedApplication : APPLICATION_WHITELIST) {
            try {
                builder.addDisallowedApplication(allowedApplication);
            } catch (PackageManager.NameNotFoundException e) {
                // ignore
            }
        }

        @Nullable
        String localIPv4 = null;
        for (String address : IPV4_TEST_NET) {
            try {
                localIPv4 = address;
                builder.addAddress(localIPv4 + ".1", 24);
                break;
            } catch (IllegalArgumentException e) {
                localIPv4 = null;
            }
        }

        builder.addAddress("fd00:1:fd00:1:fd00:1:fd00:2", 128);

        // Throw exception if we can't assign a IPv4 (no IPv4)
        if (localIPv4 == null) {
            throw new IllegalStateException("can't assign IPv4 to interface");
        }

        builder.addDnsServer(localIPv4 + ".2");
        builder.addRoute(localIPv4 + ".2", 32);

        final ParcelFileDescriptor tun = builder.establish();
        if (tun == null) {
            return null;
        }
        return tun;
    }

    public static boolean isPrepared(@NonNull final Context context) {
        // prepare returns null once the user has granted VPN consent.
        return android.net.VpnService.prepare(context) == null;
    }

    public boolean isActive() {
        return mThread != null;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // The system binds with SERVICE_INTERFACE and gets the platform binder; any other intent
        // gets this service's Binder.
        @Nullable final IBinder binder = super.onBind(intent);
        if (binder != null) {
            if (DEBUG) Log.v(TAG, "Parent service binded: " + intent);
            return binder;
        }
        if (DEBUG) Log.v(TAG, "Service binded: " + intent);
        return mBinder;
    }

    protected android.net.VpnService.Builder onConfigureVpn() {
        return new android.net.VpnService.Builder();
    }

    @Override
    public void onDestroy() {
        if (DEBUG) Log.v(TAG, "Service destroying");
        stop();
        super.onDestroy();
    }

    @Override
    public void onRebind(final Intent intent) {
        if (DEBUG) Log.v(TAG, "Service rebinded: " + intent);
        super.onRebind(intent);
    }

    @AnyThread
    @Override
    public void onRevoke() {
        if (DEBUG) Log.v(TAG, "Service revoked");
        onRevoked();
        // Revocation can arrive on any thread, so the main-thread stop is posted to the Handler.
        mHandler.post(this::stop);
    }

    @MainThread
    @Override
    public int onStartCommand(Intent intent, int flags, final int id) {
        if (DEBUG) Log.v(TAG, "onStartCommand: " + intent);
        final String action;
        final String dns;
        // A null intent means the system restarted the sticky service, so isEnabled decides.
        if (intent == null) {
            if (isEnabled()) {
                action = ACTION_START;
            } else action = ACTION_STOP;
            dns = null;
        } else {
            action = intent.getAction();
            dns = intent.getStringExtra(EXTRA_DNS);
        }
        if (ACTION_START.equals(action)) {
            // A non-empty DNS extra is used as the host on port 53; otherwise DEFAULT_DNS is used.
            final InetSocketAddress address =
                !TextUtils.isEmpty(dns)
                    ? new InetSocketAddress(dns, 53)
                    : DEFAULT_DNS;
            try {
                start(address, onCreateFilter());
            } catch (IllegalStateException e) {
                // Thrown by start when establish fails; the service then stops itself.
                Log.w(TAG, "revoked service", e);
                stopSelf();
            }
        } else if (ACTION_STOP.equals(action)) {
            stop();
        }
        return Service.START_STICKY;
    }

    @Override
    public boolean onUnbind(final Intent intent) {
        // Returning false for the system binding means no onRebind; for a client, all listeners
        // are dropped and true asks for onRebind.
        if (intent != null && SERVICE_INTERFACE.equals(intent.getAction())) {
            if (DEBUG) Log.v(TAG, "Service unbinded");
            return false;
        }
        if (DEBUG) Log.v(TAG, "Service unbinded: " + intent);
        mBinder.listeners.clear();
        return true;
    }

    @UiThread
    public synchronized void start(@NonNull final Tunnel tunnel) {
        if (DEBUG) Log.v(TAG, "Starting thread");
        if (isActive()) return;
        startForeground();
        @Nullable final ParcelFileDescriptor tun = establish();
        if (tun == null) {
            if (VpnService.prepare(this) != null) {
                onRevoked();
            }
            mBinder.notifyStateChanged(false);
            throw new IllegalStateException("failed to establish VPN, is application prepared?");
        }
        // The thread calls this listener from its own thread; everything is posted to the main
        // Handler, so mThread and foreground state change only there.
        mThread = new TunnelThread(tunnel, tun, active -> mHandler.post(() -> {
            if (!active) {
                mThread = null;
                stopForeground(true);
                stopSelf();
            }
            onStateChanged(active);
            mBinder.notifyStateChanged(active);
        }));
        mThread.start();
    }

    @MainThread
    public synchronized void stop() {
        if (isActive()) {
            if (DEBUG) Log.v(TAG, "Stopping thread");
            mThread.interrupt();
        } else {
            stopSelf();
        }
    }

    protected void updateForegroundNotification(@NonNull final Notification notification) {
        if (mNotificationId == null) {
            // Read from resources once, on first use.
            mNotificationId = getResources().getInteger(R.integer.gardenor_vpn_notification_id);
        }
        startForeground(mNotificationId, notification);
    }

    private void startForeground() {
        updateForegroundNotification(onCreateForegroundNotification());
    }

    public void start(
        @NonNull final InetSocketAddress dns,
        @NonNull final Filter filter
    ) {
        // Builds a new Tunnel with the given upstream and filter, only when no tunnel is active.
        if (!isActive()) {
            start(new Tunnel(dns, filter));
        }
    }

    /// Abstract methods
    @NonNull
    protected abstract VpnStatistics getStatistics();

    protected abstract boolean isEnabled();

    @NonNull
    protected abstract Filter onCreateFilter();

    @NonNull
    protected abstract Notification onCreateForegroundNotification();

    protected void onRevoked() {
    }

    protected void onStateChanged(final boolean active) {
    }

    /**
     * Runs one Tunnel over the established interface, reporting active before it starts and
     * inactive after it ends, even on I/O failure.
     */
    private static class TunnelThread extends Thread {
        private final Tunnel tunnel;
        private final ParcelFileDescriptor fileDescriptor;
        private final Listener listener;

        TunnelThread(
            @NonNull Tunnel tunnel,
            @NonNull final ParcelFileDescriptor descriptor,
            @NonNull Listener listener
        ) {
            this.tunnel = tunnel;
            this.fileDescriptor = descriptor;
            this.listener = listener;
        }

        @Override
        public void interrupt() {
            // Tunnel.stop is needed because the tunnel blocks in a native poll, which setting the
            // interrupt flag alone does not wake.
            tunnel.stop();
            super.interrupt();
        }

        @WorkerThread
        @Override
        public void run() {
            try {
                if (DEBUG) Log.v(TAG, "Starting tunnel thread");
                listener.onStateChanged(true);
                tunnel.run(fileDescriptor.getFileDescriptor());
            } catch (IOException e) {
                Log.e(TAG, "tunnel thread quitted unexpectedly", e);
            } finally {
                // The interface descriptor is closed before inactive is reported.
                Utils.closeQuietly(fileDescriptor);
                listener.onStateChanged(false);
            }
            if (DEBUG) Log.v(TAG, "Stopping tunnel thread");
        }
    }

    public interface Listener {
        void onStateChanged(final boolean active);
    }

    public final class Binder extends android.os.Binder {
        /**
         * Weak keys, so a listener that is otherwise unreferenced can be collected without being
         * unregistered.
         */
        private final WeakHashMap<Listener, Boolean> listeners = new WeakHashMap<>();

        public boolean isActive() {
            return VpnService.this.isActive();
        }

        public void register(@NonNull Listener listener) {
            listeners.put(listener, true);
        }

        @UiThread
        private void notifyStateChanged(final boolean active) {
            // Iterates over a copy of the keys, so listeners may register or unregister during the
            // callback.
            for (final Listener listener : listeners.keySet().toArray(
                new Listener[0]
            )) {
                listener.onStateChanged(active);
            }
        }

        public VpnStatistics statistics() {
            return VpnService.this.getStatistics();
        }

        public void unregister(@NonNull Listener listener) {
            listeners.remove(listener);
        }
    }
}
