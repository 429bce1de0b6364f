// A stand-in for the remote ad service, for tests and the example: it composes ads from the request,
// serves solid-colour images, accepts event URLs and hands out device ids, and records every request.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;

public class AdServer {
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    public volatile String starRating = "4.5";
    public final String url;
    public final String sslUrl;
    private final HttpServer http;
    private final HttpsServer https;

    public AdServer() throws Exception {
        InetSocketAddress loopback = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
        http = HttpServer.create(loopback, 0);
        https = HttpsServer.create(loopback, 0);
        https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        url = "http://localhost:" + http.getAddress().getPort();
        sslUrl = "https://localhost:" + https.getAddress().getPort();
        http.createContext("/", exchange -> handle(exchange, url));
        https.createContext("/", exchange -> handle(exchange, sslUrl));
        http.start();
        https.start();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    private void handle(HttpExchange exchange, String base) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        requests.add(base + path + (query == null ? "" : "?" + query));
        byte[] body = new byte[0];
        if (path.equals("/id")) {
            body = UUID.randomUUID().toString().getBytes("UTF-8");
        } else if (path.startsWith("/img/")) {
            body = image(path.hashCode());
        } else if (path.equals("/ad")) {
            body = ad(base, params(query));
        } else if (path.equals("/landing")) {
            body = "Landing page".getBytes("UTF-8");
        }
        exchange.sendResponseHeaders(body == null ? 204 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) out.write(body);
        }
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        return params;
    }

    // The lowest enabled kind decides the type: 1 -> 5 (content), 2 -> 6 (app install), 4 -> 7 (product).
    private byte[] ad(String base, Map<String, String> q) throws IOException {
        int flags = Integer.parseInt(q.get("ad_types"));
        if (flags == 0) return null;
        int type = (flags & 1) != 0 ? 5 : (flags & 2) != 0 ? 6 : 7;
        String rid = UUID.randomUUID().toString();
        String images = "\"" + base + "/img/1.png\"";
        if (Boolean.parseBoolean(q.get("multiple_images"))) {
            images += ",\"" + base + "/img/2.png\",\"" + base + "/img/3.png\"";
        }
        return String.format("{'type':%1$d,'c_type':'%1$d','x_rid':'%2$s','x_bypass':'client %3$s','x_products':'%1$d',"
                + "'k_event_click_url':'%4$s/event/click?rid=%2$s','k_event_impression_url':'%4$s/event/impression?rid=%2$s',"
                + "'c_data_native':{'headline':'Ad %1$d for slot %5$s','body':'layout %6$s, test %7$s','images':[%8$s],"
                + "'%9$s':'%4$s/img/%9$s.png','click_through_url':'%10$s','call_to_action':'Open',"
                + "'advertiser':'Stand-in advertiser','store':'Stand-in store','price':'1000','sale_price':'800',"
                + "'star_rating':'%11$s'}}", type, rid, q.get("client_id"), base, q.get("slot"), q.get("layout"),
                q.get("test"), images, type == 6 ? "icon" : "logo", type == 6 ? "market://details?id=example.app"
                : base + "/landing", starRating).replace('\'', '"').getBytes("UTF-8");
    }

    private static byte[] image(int seed) throws IOException {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(Color.getHSBColor((seed & 255) / 255f, 0.8f, 0.8f));
        graphics.fillRect(0, 0, 8, 8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
