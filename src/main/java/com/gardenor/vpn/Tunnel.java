/*
 * Moves packets between a VPN device descriptor and upstream UDP sockets on one thread. run polls
 * a signal pipe, the device and every pending Forwarder connection. Each round it queues upstream
 * replies, writes at most one queued packet to the device and passes at most one device packet to
 * the Proxy; every 1024 rounds it clears a pcap4j properties cache. The loopback queue is the only
 * path from the Proxy or the sockets back to the device, and stop, called from another thread,
 * closes the pipe's write end to end the poll wait.
 */
package com.gardenor.vpn;

import android.os.ParcelFileDescriptor;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.system.StructPollfd;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.LinkedList;
import java.util.Queue;

import org.pcap4j.packet.factory.PacketFactoryPropertiesLoader;
import org.pcap4j.util.PropertiesLoader;

class Tunnel {
    /**
     * Sized to the largest IPv4 packet length, so one read of the device takes a whole packet.
     */
    private final byte[] packetBuffer = new byte[65535];
    private final byte[] udpBuffer = new byte[65535];
    /**
     * Wrappers made for the current round's poll array; they are closed and replaced at the start
     * of every createPolls call and again when run ends.
     */
    private final List<ParcelFileDescriptor> mPollFds = new ArrayList<>();

    private final Proxy mProxy;
    private final Forwarder mForwarder;

    /**
     * Packets waiting to be written to the device, in arrival order; filled by deviceToProxy and
     * pendingToProxy and drained one per round by loopbackToDevice.
     */
    private final Queue<byte[]> mLoopback;

    /**
     * Read and write ends of the wake-up pipe; it stays null until run creates it, and
     * isThreadInterrupted treats null as a stop.
     */
    private FileDescriptor[] mSignal;
    /**
     * Rounds of the run loop so far, used only to space out cache clearing.
     */
    private int count;

    Tunnel(@NonNull InetSocketAddress address, @NonNull Filter filter) {
        this(address, filter, new Forwarder());
    }

    Tunnel(
        @NonNull InetSocketAddress address,
        @NonNull Filter filter,
        @NonNull Forwarder forwarder
    ) {
        this(address, filter, forwarder, new LinkedList<>());
    }

    Tunnel(
        @NonNull InetSocketAddress address,
        @NonNull Filter filter,
        @NonNull Forwarder forwarder,
        @NonNull LinkedList<byte[]> loopback
    ) {
        this(new Proxy(address, filter, forwarder), forwarder, loopback);
    }

    Tunnel(
        @NonNull Proxy proxy,
        @NonNull Forwarder forwarder,
        @NonNull Queue<byte[]> loopback
    ) {
        mProxy = proxy;
        mForwarder = forwarder;
        mLoopback = loopback;
    }

    private StructPollfd createDevice(
        FileInputStream inputStream
    ) throws IOException {
        StructPollfd device = new StructPollfd();
        device.fd = inputStream.getFD();
        return device;
    }

    /**
     * Builds the array in a fixed layout: index 0 is the signal pipe, 1 is the device, and from 2
     * on there is one entry per Forwarder connection in get order. For example, with 3 pending
     * connections the array has 5 slots and connection 1 sits at index 3; pendingToProxy relies on
     * the iterator visiting connections in that same order.
     */
    private StructPollfd[] createPolls(StructPollfd signal, StructPollfd device) {
        // Wrappers from the previous round are closed here; without this, each round would leave
        // descriptors open.
        closePollFds();
        StructPollfd[] polls = new StructPollfd[mForwarder.size() + 2];
        polls[0] = signal;
        polls[1] = device;
        for (int i = 0; i < mForwarder.size(); i++) {
            Forwarder.Connection connection = mForwarder.get(i);
            StructPollfd poll = new StructPollfd();
            ParcelFileDescriptor pfd = ParcelFileDescriptor.fromDatagramSocket(connection.socket);
            mPollFds.add(pfd);
            poll.fd = pfd.getFileDescriptor();
            poll.events = (short) (OsConstants.POLLIN);
            polls[i + 2] = poll;
        }
        return polls;
    }

    private void closePollFds() {
        for (ParcelFileDescriptor pfd : mPollFds) {
            try {
                pfd.close();
            } catch (IOException ignored) {
            }
        }
        mPollFds.clear();
    }

    private StructPollfd createSignal() throws IOException {
        try {
            StructPollfd signal = new StructPollfd();
            mSignal = Os.pipe();
            signal.fd = mSignal[0];
            // Closing the write end in stop makes the read end report POLLHUP, which waitFor
            // treats as a stop request.
            signal.events = (short) (OsConstants.POLLIN | OsConstants.POLLHUP | OsConstants.POLLERR);
            return signal;
        } catch (ErrnoException e) {
            throw new IOException("failed creating signal pipe", e);
        }
    }

    /**
     * Reads only when poll reported input, so the read does not stall the loop; a reply the Proxy
     * returns at once is queued rather than written directly.
     */
    private void deviceToProxy(StructPollfd device, FileInputStream inputStream) throws IOException {
        if (hasEvent(device, OsConstants.POLLIN)) {
            int length = inputStream.read(packetBuffer);
            if (length > 0) {
                final byte[] reply = mProxy.fromDevice(packetBuffer, length);
                if (reply != null) {
                    mLoopback.add(reply);
                }
            }
        }
    }

    /**
     * Reads pcap4j's private loader field by reflection; returns null when the field is missing or
     * inaccessible, and cache clearing is then skipped.
     */
    @Nullable
    private static PropertiesLoader getPropertiesLoader() {
        try {
            PacketFactoryPropertiesLoader factory = PacketFactoryPropertiesLoader.getInstance();
            Field field = factory.getClass().getDeclaredField("loader");
            field.setAccessible(true);
            return (PropertiesLoader) field.get(factory);
        } catch (IllegalAccessException | NoSuchFieldException e) {
            return null;
        }
    }

    private static boolean hasError(StructPollfd fd) {
        return hasEvent(fd, OsConstants.POLLERR | OsConstants.POLLHUP | OsConstants.POLLNVAL);
    }

    private static boolean hasEvent(StructPollfd fd, int event) {
        return (fd.revents & (short) event) != 0;
    }

    @NonNull
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private Boolean isThreadInterrupted() {
        // A null pipe also counts as stopped.
        return Thread.currentThread().isInterrupted() || mSignal == null;
    }

    /**
     * Writes at most one packet per round, and only when poll reported the device writable;
     * POLLOUT is requested only when the queue was non-empty at poll time.
     */
    private void loopbackToDevice(StructPollfd device, FileOutputStream outputStream) throws IOException {
        if (hasEvent(device, OsConstants.POLLOUT) && !mLoopback.isEmpty()) {
            final byte[] packet = mLoopback.poll();
            outputStream.write(packet);
        }
    }

    private void maybeCleanupCache() {
        count = count + 1;
        // Does the reflective lookup on rounds 1024, 2048 and so on, not every round.
        if (count % 1024 == 0) {
            @Nullable PropertiesLoader loader = getPropertiesLoader();
            if (loader != null) {
                loader.clearCache();
            }
        }
    }

    /**
     * Walks connections alongside poll indices starting at 2. A connection whose socket is
     * readable is removed, its reply is wrapped by the Proxy against the stored request packet and
     * queued, and its socket is closed even when receive failed; connections with no input stay
     * for later rounds.
     */
    private void pendingToProxy(StructPollfd[] polls) {
        int i = 2;
        Iterator<Forwarder.Connection> iterator = mForwarder.iterator();
        while (iterator.hasNext()) {
            Forwarder.Connection connection = iterator.next();
            if (hasEvent(polls[i], OsConstants.POLLIN)) {
                iterator.remove();
                try {
                    DatagramPacket packet = new DatagramPacket(udpBuffer, udpBuffer.length);
                    // udpBuffer holds the largest UDP payload, so receive never cuts a reply short.
                    connection.socket.receive(packet);
                    mLoopback.add(mProxy.toDevice(Arrays.copyOf(udpBuffer, packet.getLength()), connection.packet));
                } catch (IOException e) {
                    Log.w("Tunnel", "failed reading from remote socket");
                }
                Utils.closeQuietly(connection.socket);
            }
            // Advances for every connection, removed or not, to stay aligned with the poll layout.
            i++;
        }
    }

    private void waitFor(StructPollfd[] polls) throws InterruptedException, IOException {
        while (true) {
            try {
                // A timeout of -1 waits with no limit. Any activity on the signal pipe, or an
                // error or hangup on the device, ends the tunnel via InterruptedException;
                // otherwise the caller reads revents itself.
                if (Os.poll(polls, -1) != 0) {
                    if (polls[0].revents != 0 || hasError(polls[1])) {
                        throw new InterruptedException("stop requested");
                    }
                }
                return;
            } catch (ErrnoException e) {
                // A poll cut short by a signal is retried; any other errno is fatal.
                if (e.errno != OsConstants.EINTR) {
                    throw new IOException("poll failed", e);
                }
            }
        }
    }

    /**
     * Blocks the calling thread until it is stopped, interrupted or hits an I/O error; on exit it
     * closes the pipe, the streams, the poll wrappers and all forwarder connections.
     */
    void run(@NonNull FileDescriptor device) throws IOException {
        final FileInputStream mInputStream = new FileInputStream(device);
        final FileOutputStream mOutputStream = new FileOutputStream(device);
        try {
            StructPollfd signal = createSignal();
            StructPollfd dev = createDevice(mInputStream);
            while (!isThreadInterrupted()) {
                // Events are reset every round because the POLLOUT bit depends on the queue at
                // that moment; asking for POLLOUT with an empty queue would wake poll on every
                // pass.
                dev.events = (short) (OsConstants.POLLIN | OsConstants.POLLERR);
                if (!mLoopback.isEmpty()) {
                    dev.events |= (short) OsConstants.POLLOUT;
                }
                // Rebuilt each round because connections are added and removed between rounds.
                StructPollfd[] polls = createPolls(signal, dev);
                waitFor(polls);
                pendingToProxy(polls);
                loopbackToDevice(dev, mOutputStream);
                deviceToProxy(dev, mInputStream);
                maybeCleanupCache();
            }
        } catch (InterruptedException e) {
            Log.w("Tunnel", "tunnel interrupted", e);
        } finally {
            // Closing the two streams also closes the device descriptor they wrap.
            Utils.closeQuietly(mSignal[1]);
            Utils.closeQuietly(mSignal[0]);
            Utils.closeQuietly(mInputStream);
            Utils.closeQuietly(mOutputStream);
            closePollFds();
            mForwarder.clear();
        }
    }

    /**
     * Callable from any thread: closing the pipe's write end wakes the blocked poll, which then
     * throws out of run. Before run has created the pipe, it does nothing.
     */
    void stop() {
        if (mSignal != null) {
            Utils.closeQuietly(mSignal[1]);
        }
    }
}
