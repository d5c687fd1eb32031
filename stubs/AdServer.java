/*
 * Stand-in for the ad servers that AdManager calls over HTTP (the IP lookup, the ad page and its
 * banner image, the fallback banner), which can't be reached here. A plain HTTP server on this
 * machine that the MIDlet reaches as its HTTP proxy (the JVM settings http.proxyHost and
 * http.proxyPort), so requests arrive with absolute URLs. It is not part of the MIDlet suite.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class AdServer implements HttpHandler {

    /** Where a click on the banner leads. */
    static final String CLICK_URL = "http://ads.mp.mydas.mobi/click?ad=1";

    private static final String IMAGE_URL = "http://ads.mp.mydas.mobi/banner.png?ad=1&amp;type=png";

    /** Usage: AdServer PORT (the port the MIDlet's http.proxyPort names). */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("AdServer: serving the ad hosts as HTTP proxy on " + server.getAddress());
    }

    /** Starts the server on the loopback address; port 0 takes a free port. */
    static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new AdServer());
        server.start();
        return server;
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String type;
        byte[] body;
        if (path.equals("/myIP.php")) {
            type = "text/plain";
            body = exchange.getRemoteAddress().getAddress().getHostAddress().getBytes("UTF-8");
        } else if (path.equals("/getAd")) {
            type = "text/html";
            body = ("<a href=\"" + CLICK_URL + "\"><img src=\"" + IMAGE_URL + "\"></a>").getBytes("UTF-8");
        } else if (path.equals("/banner.png") || path.equals("/show.php")) {
            type = "image/png";
            body = banner();
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** A 176x32 banner: a coloured bar with a frame. */
    private static byte[] banner() throws IOException {
        BufferedImage image = new BufferedImage(176, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xffcc00));
        g.fillRect(0, 0, 176, 32);
        g.setColor(new Color(0x996600));
        g.drawRect(0, 0, 175, 31);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
