/*
 * Tests TCPClient against a real ServerSocket bound to loopback on a free port, covering send and
 * receive, the watchdog timeout, a server-side close, auto-reconnect, an unknown host and a second
 * connect after a failed one. Most tests build the client through client(), whose OnStart hook
 * sends "hello", so the server side confirms each new connection by reading that line. Client
 * callbacks feed shared queues and counters, which the test thread polls with time limits. setUp
 * makes a fresh server per test, and tearDown closes it along with any client.
 */
package com.library.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** TCPClient against a loopback server made here (plain JVM: debug logging stays off). */
public class TCPClientTest {

    private ServerSocket server;
    private TCPClient client;
    /**
     * Collects everything OnDataReceived hands over, for the test thread to poll.
     */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    /**
     * The result of sendData inside OnStart, kept so a test can check the greeting was accepted.
     */
    private final BlockingQueue<Boolean> sentOnStart = new LinkedBlockingQueue<>();
    /**
     * Counts OnStart and OnEnd calls; exact counts prove there were no extra connections or drops.
     */
    private final AtomicInteger starts = new AtomicInteger(), ends = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and the backlog is 5.
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        // accept() throws SocketTimeoutException after 5 s instead of hanging when the client
        // never connects.
        server.setSoTimeout(5000);
    }

    @After
    public void tearDown() throws Exception {
        // client stays null in tests that fail before building one, or that never build one.
        if (client != null) client.disconnect(true);
        server.close();
    }

    /** A client that greets the server from OnStart and collects what comes back. */
    private TCPClient client(int timeout, boolean reconnect) {
        client = new TCPClient("127.0.0.1", server.getLocalPort(), timeout);
        client.setAutoReconnect(reconnect);
        client.setSocketWaitInterval(10);
        // The send result is queued so the test thread can check it.
        client.setOnStart(() -> { starts.incrementAndGet(); sentOnStart.add(client.sendData("hello")); });
        client.setOnEnd(ends::incrementAndGet);
        client.setOnDataReceived(received::add);
        return client;
    }

    private static BufferedReader lines(Socket s) throws Exception {
        // A readLine that gets nothing for 5 s throws instead of blocking the test.
        s.setSoTimeout(5000);
        return new BufferedReader(new InputStreamReader(s.getInputStream()));
    }

    private static void waitFor(AtomicInteger n, int value) throws InterruptedException {
        // Polls every 10 ms, at most 500 times (about 5 s), then asserts, so a missed event fails
        // the test.
        for (int i = 0; i < 500 && n.get() < value; i++) Thread.sleep(10);
        assertTrue(n.get() >= value);
    }

    @Test
    public void connectSendReceiveDisconnect() throws Exception {
        client(5000, false).connect();
        Socket s = server.accept();
        BufferedReader in = lines(s);
        assertEquals("hello", in.readLine());
        assertEquals(Boolean.TRUE, sentOnStart.poll(5, TimeUnit.SECONDS));
        new PrintWriter(s.getOutputStream(), true).println("hi there");
        // trim drops the line ending that println sends, in case the reported data keeps it.
        assertEquals("hi there", received.poll(5, TimeUnit.SECONDS).trim());
        assertTrue(client.isConnected());

        client.disconnect(true);
        waitFor(ends, 1);
        assertFalse(client.isConnected());
        assertFalse(client.sendData("late"));
        // null means end of stream, so the client really closed its socket.
        assertNull(in.readLine());
        assertEquals(1, starts.get());
    }

    @Test
    public void watchdogKeepsTalkingConnectionAndDropsQuietOne() throws Exception {
        // The 400 ms timeout is shorter than the 1.5 s of pings but longer than their 100 ms gap,
        // so the connection survives only if incoming data keeps the watchdog from firing.
        client(400, false).connect();
        Socket s = server.accept();
        BufferedReader in = lines(s);
        assertEquals("hello", in.readLine());
        PrintWriter out = new PrintWriter(s.getOutputStream(), true);
        for (int i = 0; i < 15; i++) {
            out.println("ping");
            Thread.sleep(100);
        }
        assertTrue(client.isConnected());
        assertEquals(0, ends.get());

        waitFor(ends, 1);
        assertFalse(client.isConnected());
        assertNull(in.readLine());
        // Dropped for good: no further drops or connections.
        Thread.sleep(1500);
        assertEquals(1, ends.get());
        assertEquals(1, starts.get());
    }

    @Test
    public void serverCloseEndsConnectionAtOnce() throws Exception {
        client(30000, false).connect();
        Socket s = server.accept();
        assertEquals("hello", lines(s).readLine());
        s.close();
        waitFor(ends, 1);
        assertFalse(client.isConnected());
    }

    @Test
    public void autoReconnectAfterWatchdogDrop() throws Exception {
        // The 300 ms watchdog ends the silent first connection, and auto-reconnect opens a second
        // one.
        client(300, true).connect();
        BufferedReader first = lines(server.accept());
        assertEquals("hello", first.readLine());
        // The server stays quiet: the watchdog drops the connection and the client connects again.
        Socket s = server.accept();
        assertNull(first.readLine());
        assertEquals("hello", lines(s).readLine());
        new PrintWriter(s.getOutputStream(), true).println("back");
        assertEquals("back", received.poll(5, TimeUnit.SECONDS).trim());
        assertTrue(client.isConnected());
        assertEquals(1, ends.get());
        // One drop and two OnStart calls: one for each connection.
        assertEquals(2, starts.get());
    }

    @Test
    public void unknownHostIsReportedOnConnect() throws Exception {
        BlockingQueue<Exception> errors = new LinkedBlockingQueue<>();
        // The .invalid top-level domain is reserved and never resolves.
        client = new TCPClient("no-such-host.invalid", server.getLocalPort());
        client.setOnError(errors::add);
        client.connect();
        assertTrue(errors.poll(5, TimeUnit.SECONDS) instanceof UnknownHostException);
    }

    @Test
    public void connectAgainAfterAFailedFirstAttempt() throws Exception {
        int port = server.getLocalPort();
        // The port is kept, and the server is closed so the first connect is refused.
        server.close();
        AtomicInteger errors = new AtomicInteger();
        client(5000, false).setOnError(e -> errors.incrementAndGet());
        client.connect();
        waitFor(errors, 1);
        Thread.sleep(100); // lets the failed reader thread return
        server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(5000);
        // The same client object must be able to connect after its first attempt failed.
        client.connect();
        assertEquals("hello", lines(server.accept()).readLine());
    }
}
