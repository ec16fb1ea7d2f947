/*
 * Stand-in for the static-map web service that R.string.map_url names, which can't be reached
 * here. JDK only. It answers map_url's requests, sent to it as to a proxy, with a PNG of the
 * requested size: land, water and roads in the requested colours, laid out on the Web Mercator
 * plane around the requested centre at the requested zoom, so another place or zoom gives another
 * image. Run alone: java stubs/StaticMapServer.java PORT
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class StaticMapServer {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StaticMapServer::answer);
        // Maps are drawn off the server's dispatcher thread, which then keeps accepting.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        byte[] body;
        int status = 200;
        try {
            body = render(query(exchange.getRequestURI().getRawQuery()));
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        } catch (RuntimeException e) {
            body = ("bad request: " + e).getBytes(StandardCharsets.UTF_8);
            status = 400;
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Parameters by name; each style parameter is kept under its feature's name. */
    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery.split("&")) {
            String[] nameValue = URLDecoder.decode(pair, StandardCharsets.UTF_8).split("=", 2);
            if (nameValue[0].equals("style")) {
                Map<String, String> style = new HashMap<>();
                for (String rule : nameValue[1].split("\\|")) {
                    String[] kv = rule.split(":", 2);
                    style.put(kv[0], kv[1]);
                }
                query.put(style.get("feature"), style.get("color"));
            } else {
                query.put(nameValue[0], nameValue[1]);
            }
        }
        return query;
    }

    private static byte[] render(Map<String, String> query) {
        String[] centre = query.get("center").split(",");
        double latitude = Math.toRadians(Double.parseDouble(centre[0]));
        double longitude = Double.parseDouble(centre[1]);
        int zoom = Integer.parseInt(query.get("zoom"));
        String[] size = query.get("size").split("x");
        int width = Integer.parseInt(size[0]), height = Integer.parseInt(size[1]);
        int land = Integer.decode(query.get("landscape"));
        int road = Integer.decode(query.get("road"));
        int water = Integer.decode(query.get("water"));

        // The centre in world pixels: the whole world is 256 * 2^zoom pixels wide.
        double world = 256 * Math.pow(2, zoom);
        double centreX = (longitude + 180) / 360 * world;
        double centreY = (1 - Math.log(Math.tan(latitude) + 1 / Math.cos(latitude)) / Math.PI) / 2 * world;

        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                double worldX = centreX + x - width / 2.0, worldY = centreY + y - height / 2.0;
                // Lakes repeat every 1/4096 of the world and roads run every 64 pixels, both fixed
                // to the world, so they move with the centre and scale with the zoom.
                double u = worldX / world * 4096 * 2 * Math.PI, v = worldY / world * 4096 * 2 * Math.PI;
                int colour = land;
                if (Math.sin(u) * Math.sin(v) > 0.6) colour = water;
                else if (Math.floorMod((long) worldX, 64) < 3 || Math.floorMod((long) worldY, 64) < 3) colour = road;
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }
}
