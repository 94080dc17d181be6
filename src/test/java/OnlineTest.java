/*
 * Runs the online features against a local score server, started from stubs/ScoreServer.java in a
 * child JVM. Setting http.proxyHost and http.proxyPort sends this JVM's plain-HTTP requests, both
 * the game's and the ask helper's, to that server, so the scores.example URLs stay on this
 * machine. Tests that need a different server change http.proxyPort and put it back in a finally
 * block, because the property is shared by every test in the class.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Scanner;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Submitting online and the Global Scorecard against the score server stand-in, reached through
 * the JVM's HTTP proxy.
 */
public class OnlineTest {
    private static Process server;

    private static int port;

    private final Phone phone = new Phone().mainMenu();

    private static int freePort() throws Exception {
        // Port 0 lets the system pick a free port; the socket closes at once, which leaves the
        // port free for the child server, or with no listener at all.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        port = freePort();
        // The running JVM's java launcher runs the server straight from its source file, with the
        // port as its argument.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java", "" + port)
                .redirectErrorStream(true).start();
        // Waits for the server's first line of output before any test connects; error output
        // counts too, because the streams are merged.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @After
    public void end() {
        phone.end();
    }

    private static String ask(String script) throws Exception {
        // With the proxy properties set, this request goes to the local server rather than to the
        // named host.
        try (InputStream in = new URL("http://scores.example/backend/" + script).openStream()) {
            // The \A delimiter makes Scanner return the whole body as one token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** Main menu, Global Scorecard, then * to fetch; waits for the frame timer to finish it. */
    private void fetch() throws Exception {
        // Three rows up from the first row opens the info page, state 24; * then starts the fetch.
        phone.keys(-1, -1, -1, -5);
        assertEquals(24, GameMIDlet.screenState);
        phone.press(42);
        // The frame timer runs the fetch, not the test, so the loop polls up to 100 times at 50
        // ms, about five seconds, until the list leaves state 12 or the canvas reports state 0.
        for (int i = 0; i < 100 && GameMIDlet.screenState == 12 && phone.midlet.highScoreCanvas.state != 0; i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void okOnTheFormReachedWithStarSendsTheNameAndScore() throws Exception {
        phone.battle(0);
        phone.gameOver(64);
        phone.keys(42);
        phone.fill("Zed Q", "z@q");
        phone.form("okCommand");
        // The score is expected to be stored on the server, where the top-10 list must show the
        // name and the score followed by ~~.
        assertTrue(ask("globalhighscore1.asp?game=CombatOutpost&top=10").contains("Zed Q 64~~"));
        assertEquals(2, GameMIDlet.screenState);
    }

    @Test
    public void theGlobalScorecardShowsTheServersListAndFireReturns() throws Exception {
        // Seeds the server with 9000, so this entry heads the list.
        ask("submitscore1.asp?game=CombatOutpost&name=Top&score=9000");
        fetch();
        assertSame(phone.midlet.highScoreCanvas, phone.showing());
        assertEquals("1. Top 9000", ((String[]) Phone.get(phone.midlet.highScoreCanvas, "lines"))[0]);
        phone.frames(1);
        phone.keys(-5);
        assertEquals(2, GameMIDlet.screenState);
        assertSame(phone.midlet.gameCanvas, phone.showing());
    }

    @Test
    public void aListThatArrivesInPiecesIsReadWhole() throws Exception {
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket client = slow.accept()) {
                    // Reads the request once before answering.
                    client.getInputStream().read(new byte[4096]);
                    OutputStream out = client.getOutputStream();
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 22\r\n\r\n1. Ann 42~~".getBytes("UTF-8"));
                    out.flush();
                    Thread.sleep(300);
                    out.write("2. Bob 17~~".getBytes("UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
            System.setProperty("http.proxyPort", "" + slow.getLocalPort());
            try {
                fetch();
            } finally {
                System.setProperty("http.proxyPort", "" + port);
            }
        }
        assertEquals("2. Bob 17", ((String[]) Phone.get(phone.midlet.highScoreCanvas, "lines"))[1]);
    }

    @Test
    public void withTheServerDownTheGlobalScorecardReturnsToTheMainMenu() throws Exception {
        // A port freed a moment ago has no listener, so the fetch fails and the game should go
        // back to the main menu.
        System.setProperty("http.proxyPort", "" + freePort());
        try {
            fetch();
        } finally {
            System.setProperty("http.proxyPort", "" + port);
        }
        assertEquals(2, GameMIDlet.screenState);
        assertSame(phone.midlet.gameCanvas, phone.showing());
    }

    @Test
    public void hashOnTheInfoPageReturns() {
        // # on the info page goes back to the main menu without fetching.
        phone.keys(-1, -1, -1, -5, 35);
        assertEquals(2, GameMIDlet.screenState);
    }
}
