/*
 * Keeps one TCP connection to a host and port on Android. It reads from the connection on a
 * background thread and passes each chunk it reads to listener callbacks. connect starts a reader
 * thread that opens the socket, creates the writer sendData uses, and fires OnStart. The reader
 * then loops: it reads up to 2048 chars, fires OnDataReceived, stamps packetLastReceivedTime and
 * pauses socketWaitInterval ms. A watchdog thread, which connect starts unless one exists,
 * compares that stamp with serverResponseTimeout every second and calls disconnect when the limit
 * is passed. The socket, writer, stamp and flags are shared by the caller and both threads.
 */
package com.library.clients;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Calendar;

public class TCPClient {

    private static final String TAG = "TCPClient";
    /**
     * Gates consoleLog only; when false, nothing is written to the Android log.
     */
    private boolean DEBUG = false;
    private String address;
    private InetAddress serverAddress;
    /**
     * All times are milliseconds. serverResponseTimeout is the idle limit the watchdog allows, and
     * socketWaitInterval is the pause after each read. latency and bandwidth are passed with
     * connectionTimeout to Socket.setPerformancePreferences as its three relative weights.
     */
    private int serverResponseTimeout = 5000, port, latency = 50, bandwidth = 50, socketWaitInterval = 100;
    /**
     * keepAlive is applied to each new socket. reconnect makes disconnect call connect again.
     * completeDisconnect ends the watchdog loop.
     */
    private boolean keepAlive = true, reconnect = false, completeDisconnect = false;
    private int connectionTimeout = 5000;
    /**
     * Created by the reader thread once connected, so it is null before that and again after
     * disconnect.
     */
    private PrintWriter mBufferOut;
    private OnDataReceived mOnDataReceived;
    private OnError mOnError;
    private OnStart mOnStart;
    private OnEnd mOnEnd;
    private Thread TCPThread;
    private Socket socket;
    private Thread keepAliveThread;
    /**
     * Wall-clock ms of the last data received or the last connect; the watchdog measures idle time
     * from it.
     */
    private long packetLastReceivedTime = 0;

    /**
     * Resolves the host at once and stamps the time, so idle time counts from construction.
     */
    public TCPClient(String address, int port) {
        packetLastReceivedTime = 0;
        this.address = address;
        this.port = port;
        this.packetLastReceivedTime = Calendar.getInstance().getTimeInMillis();
        setInetAddress();
    }

    /**
     * Same as the two-argument constructor, but replaces the 5000 ms idle limit.
     */
    public TCPClient(String address, int port, int serverResponseTimeout) {
        packetLastReceivedTime = 0;
        this.address = address;
        this.port = port;
        this.serverResponseTimeout = serverResponseTimeout;
        this.packetLastReceivedTime = Calendar.getInstance().getTimeInMillis();
        setInetAddress();
    }

    /**
     * With 100 ms, at most about ten reads happen per second; 0 reads back to back.
     */
    public void setSocketWaitInterval(int socketWaitInterval) {
        this.socketWaitInterval = socketWaitInterval;
    }

    public int getSocketWaitInterval() {
        return socketWaitInterval;
    }

    public void setDebugMode(boolean debugMode) {
        DEBUG = debugMode;
    }

    /**
     * The watchdog reads this on each tick, so a change takes effect within about a second.
     */
    public void setServerResponseTimeout(int serverResponseTimeout) {
        this.serverResponseTimeout = serverResponseTimeout;
    }

    public int getServerResponseTimeout() {
        return serverResponseTimeout;
    }

    /**
     * Does nothing if a watchdog exists; disconnect(true) clears the field so a later connect
     * makes a new one.
     */
    private void startKeepAlive() {
        if (keepAliveThread == null) {

            // Watchdog: drops the connection once nothing has been received for longer than serverResponseTimeout
            keepAliveThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!completeDisconnect) {
                        // An interrupt from disconnect lands in the catch below, and the loop then
                        // rechecks completeDisconnect, which disconnect set before interrupting.
                        try {
                            // The check runs once a second, so with the 5000 ms default a silent
                            // connection is dropped about 5 to 6 seconds after its last data.
                            Thread.sleep(1000);
                            consoleLog(String.valueOf(Calendar.getInstance().getTimeInMillis() - packetLastReceivedTime));
                            if (Calendar.getInstance().getTimeInMillis() - packetLastReceivedTime > serverResponseTimeout) {
                                // With auto-reconnect on, the watchdog keeps running and disconnect
                                // starts a new connection; without it, the drop is final.
                                disconnect(!reconnect);
                            }

                        } catch (Exception e) {
                        }
                    }
                }
            });
            keepAliveThread.start();
        }
    }

    public boolean geAutoReconnect() {
        return reconnect;
    }

    public void setAutoReconnect(boolean reconnect) {
        this.reconnect = reconnect;
    }

    public boolean getDebugMode() {
        return DEBUG;
    }

    private void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    /**
     * Stores the values for the next socket and also applies them to the current one if there is
     * one.
     */
    private void setPerformancePreferences(int connectionTimeout, int latency, int bandwidth) {
        this.connectionTimeout = connectionTimeout;
        this.latency = latency;
        this.bandwidth = bandwidth;

        if (socket != null) {
            socket.setPerformancePreferences(connectionTimeout, latency, bandwidth);
        }
    }

    /**
     * When called from a constructor, no OnError listener or debug flag is set yet, so a failed
     * lookup there goes unreported; connect then looks the host up again and reports a failure.
     */
    private void setInetAddress() {
        try {
            serverAddress = InetAddress.getByName(address);
        } catch (Exception e) {
            consoleLog("Inet exception: " + e.getMessage());
            errorReceived(e);
        }
    }

    public String getAddress() {
        return address;
    }

    /**
     * An open socket keeps its old peer; the new host is used only when connect has to create a
     * socket.
     */
    public void setAddress(String address) {
        this.address = address;
        setInetAddress();
    }

    /**
     * The port is read only when the reader thread opens a new socket.
     */
    public void setPort(int port) {
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    public boolean isConnected() {
        // One read of the field: disconnect may clear it on another thread.
        Socket s = socket;
        return s != null && !s.isClosed();
    }

    public void connect() {
        // Resetting the stamp gives the new connection a full serverResponseTimeout before the
        // watchdog can drop it.
        completeDisconnect = false;
        packetLastReceivedTime = Calendar.getInstance().getTimeInMillis();
        // Only one reader thread at a time. disconnect clears the field, and a reader that has
        // ended (a failed connection, or the server closed) no longer counts, so a later connect
        // can start a new one.
        if (TCPThread == null || !TCPThread.isAlive()) {
            TCPThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The reader keeps its own reference: disconnect may clear the field on
                        // another thread at any time, and closing the socket ends the loops.
                        Socket s = socket;
                        if (s == null || s.isClosed()) {
                            // A lookup that failed earlier (in the constructor no OnError can be
                            // set yet) is tried again here, and its failure is reported.
                            if (serverAddress == null) serverAddress = InetAddress.getByName(address);
                            // Blocks until connected or failed; connectionTimeout only weights
                            // performance preferences and does not limit this wait.
                            s = new Socket(serverAddress, port);
                            s.setKeepAlive(keepAlive);
                            s.setPerformancePreferences(connectionTimeout, latency, bandwidth);
                            socket = s;
                        }

                        // Autoflush is off, so sendData flushes after each println.
                        mBufferOut = new PrintWriter(new BufferedWriter(new OutputStreamWriter(s.getOutputStream())), false);
                        startEvent();

                        while (!s.isClosed()) {
                            String line;
                            // A read returns at most 2048 chars and applies no line framing, so a
                            // long message can arrive over several callbacks, and one callback may
                            // hold parts of several messages.
                            char[] buffer = new char[2048];

                            BufferedReader bufferIn = new BufferedReader(new InputStreamReader(s.getInputStream()));

                            while (!s.isClosed()) {
                                int length = bufferIn.read(buffer);
                                // The server closed its side. Closing the stream closes the
                                // socket, so both loops end and OnEnd fires at once.
                                if (length == -1) {
                                    bufferIn.close();
                                    break;
                                }
                                // Only the first length chars are new; for example, a 5-char read
                                // keeps buffer[0..4] and drops the other 2043.
                                line = new String(buffer).substring(0, length);
                                dataReceived(line);
                                // The stamp is taken after the listener returns, so idle time
                                // counts from the end of the callback.
                                packetLastReceivedTime = Calendar.getInstance().getTimeInMillis();
                                try {
                                    Thread.sleep(socketWaitInterval);
                                } catch (InterruptedException ex) {

                                }
                            }
                        }

                        // Reached when the stream ends; OnEnd then fires on the reader thread.
                        endEvent();
                    } catch (IOException e) {
                        // Failed lookups and connections go to OnError, as do reads broken off by
                        // disconnect closing the socket. OnEnd does not fire on this path.
                        consoleLog("Socket IO exception: " + e.getMessage());
                        errorReceived(e);
                    }
                }
            });
            TCPThread.start();
        }
        // Runs even when the reader thread was already alive.
        startKeepAlive();
    }

    /**
     * Passing true stops the watchdog for good. Passing false keeps it and, with auto-reconnect
     * on, reconnects at once. socket and TCPThread are cleared before connect so that connect
     * builds a new socket and thread.
     */
    public void disconnect(boolean completeDisconnect) {

        this.completeDisconnect = completeDisconnect;

        if (socket != null) {
            if (socket.isConnected()) {
                try {
                    socket.close();
                } catch (IOException e) {
                    errorReceived(e);
                }
            }
            socket = null;
        }
        if (mBufferOut != null) {
            mBufferOut.flush();
            mBufferOut.close();
            mBufferOut = null;
        }

        if (TCPThread != null) {
            // The interrupt only cuts the reader's sleep short; a blocked read ends because the
            // socket was closed above.
            TCPThread.interrupt();
            TCPThread = null;
        }

        if (completeDisconnect && keepAliveThread != null) {
            keepAliveThread.interrupt();
            keepAliveThread = null;
        }

        // connect runs on the calling thread, which is the watchdog itself when the idle limit
        // triggers this.
        if (reconnect && !completeDisconnect) {
            connect();
        }

        // Fires on whichever thread called disconnect.
        endEvent();
    }

    /**
     * Returns false before connecting or after disconnect. True means the text and line separator
     * were written and flushed, not that the server received them. checkError also flushes and
     * reports earlier write errors.
     */
    public boolean sendData(String message) {
        try {

            if (mBufferOut != null && !mBufferOut.checkError()) {
                mBufferOut.println(message);
                mBufferOut.flush();
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            consoleLog("Send data error: " + e.getMessage());
            return false;
        }
    }

    /**
     * All debug output goes out at error level.
     */
    private void consoleLog(String message) {
        if (DEBUG) {
            Log.e(TAG, message);
        }
    }

    /**
     * Called on the reader thread once per chunk read.
     */
    public interface OnDataReceived {
        void onDataReceived(String message);
    }

    public void setOnDataReceived(OnDataReceived onDataReceived) {
        mOnDataReceived = onDataReceived;
    }

    private void dataReceived(String message) {
        if (mOnDataReceived != null) mOnDataReceived.onDataReceived(message);
    }

    /**
     * Called on whichever thread hit the failure: the reader, the watchdog through disconnect, or
     * the caller.
     */
    public interface OnError {
        void onError(Exception exception);
    }

    public void setOnError(OnError onError) {
        mOnError = onError;
    }

    private void errorReceived(Exception exception) {
        if (mOnError != null) mOnError.onError(exception);
    }

    /**
     * Called on the reader thread after the writer exists, so sendData works inside onStart.
     */
    public interface OnStart {
        void onStart();
    }

    public void setOnStart(OnStart onStart) {
        mOnStart = onStart;
    }

    private void startEvent() {
        if (mOnStart != null) mOnStart.onStart();
    }

    /**
     * May be called by the reader thread when the stream ends and by disconnect on its caller's
     * thread.
     */
    public interface OnEnd {
        void onEnd();
    }

    public void setOnEnd(OnEnd onEnd) {
        mOnEnd = onEnd;
    }

    private void endEvent() {
        if (mOnEnd != null) mOnEnd.onEnd();
    }
}
