/*
 * Plays a video while a local HTTP proxy answers every request: show.php gets a white 176x32 PNG
 * with no Content-Length, sent in two parts, and any other request gets a 404. The second part is
 * held back on a latch until the MIDlet is seen blocked reading the body. The final check reads
 * the banner's first and last pixels, so it needs the whole image to have been read up to the
 * closed connection.
 */
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The player's banner sent as an ad server may send it: no Content-Length, the body in two parts. */
public class StreamedBannerTest {

    private final CountDownLatch restOfBody = new CountDownLatch(1);

    @Test
    public void bannerWithNoLengthIsReadToItsEnd() throws Exception {
        // Port 0 picks a free port, and the socket listens on loopback only.
        final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        final BufferedImage banner = new BufferedImage(176, 32, BufferedImage.TYPE_INT_RGB);
        // Filling with the graphics' default white color makes every pixel 0xffffffff, which the
        // checks expect at both corners.
        banner.getGraphics().fillRect(0, 0, 176, 32);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(banner, "png", png);
        final byte[] body = png.toByteArray();
        Thread proxy = new Thread(() -> {
            try {
                while (true) {
                    serve(server.accept(), body);
                }
            } catch (Exception e) {
            }
        });
        // The proxy thread serves one connection after another until accept fails; as a daemon it
        // does not keep the JVM alive.
        proxy.setDaemon(true);
        proxy.start();
        Phone.useProxy(server.getLocalPort());

        Card.write(new File(Card.folder("banner"), "a.3gp"), Card.video(600));
        Phone.startInFolder("banner");
        AdManager.saveActivation(Phone.trialRecord().substring(0, 10), "########", 5);
        Phone.open("e/banner/", "a.3gp");
        // Waiting also ends if the player is already up, so the test goes on even if the stack
        // check never catches the blocked read.
        Phone.waitUntil("the banner's first part read", () -> awaitingBody() || Phone.current() instanceof VideoCanvas);
        // Lets serve send the rest of the body.
        restOfBody.countDown();

        Phone.waitFor(VideoCanvas.class, null);
        Image image = VideoShow.adInfo.getImage();
        int[] first = new int[1];
        int[] last = new int[1];
        image.getRGB(first, 0, 1, 0, 0, 1, 1);
        // The pixel at 175,31 is the last one, so it is white only if the PNG was read past its
        // first 40 bytes.
        image.getRGB(last, 0, 1, 175, 31, 1, 1);
        assertEquals(0xffffffff, first[0]);
        assertEquals(first[0], last[0]);
    }

    /** The ad page is missing, so the MIDlet falls back to the show.php banner. */
    private void serve(Socket socket, byte[] body) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
        String request = in.readLine();
        // Reads and drops the request headers up to the blank line; the loop body is empty on
        // purpose.
        for (String line = request; line != null && line.length() > 0; line = in.readLine()) {
        }
        OutputStream out = socket.getOutputStream();
        // Through a proxy, the request line holds the full URL, so contains finds show.php
        // anywhere in it.
        if (request.contains("/show.php")) {
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            // With Connection: close and no Content-Length, the end of the socket stream is the
            // only end of the body.
            head.write("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
            // The headers and the first 40 body bytes go out together, so the MIDlet gets past the
            // response code before the rest is held back.
            head.write(body, 0, 40);
            out.write(head.toByteArray());
            out.flush();
            restOfBody.await();
            out.write(body, 40, body.length - 40);
        } else {
            // Any other request, such as the ad page, gets an empty 404.
            out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
        }
        socket.close();
    }

    /** Whether the MIDlet, past the banner's headers, waits on the socket for more of its body. */
    private static boolean awaitingBody() {
        // Scans every thread's stack, as text, for a socket read inside AdManager.loadImages that
        // is past getResponseCode, meaning a wait on the body rather than on the headers.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            String frames = Arrays.toString(stack);
            if (frames.contains("AdManager.loadImages") && frames.contains("SocketInputStream.read")
                    && !frames.contains("getResponseCode")) {
                return true;
            }
        }
        return false;
    }
}
