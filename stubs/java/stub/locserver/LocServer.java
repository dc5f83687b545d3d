// Stand-in for the location server of com.fenbetia.wps (not the real service): a small local HTTP server
// that locates the cells a request names from its own table of known cells.
package stub.locserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Answers, on 127.0.0.1, the POSTs of com.fenbetia.wps.LocationService:
 * {@code <request><payload>base64</payload>...</request>}, where the payload is a run of 8-byte big-endian
 * cell ids packed as com.fenbetia.PackedId packs them (mcc << 54 | mnc << 44 | lac << 28 | cid).
 * The reply is a location element: the mean position of the known cells, with the largest of their ranges
 * as HPE, or an {@code error} child {@code location-cannot-be-determined} when it knows none of them.
 * A request it can't read gets HTTP 400.
 */
public final class LocServer {
    /** Known cells: packed id to latitude, longitude and range in meters. */
    private static final Map<Long, double[]> CELLS = new HashMap<>();

    static {
        cell(310, 260, 1234, 5678, 52.5200, 13.4050, 800);
        cell(310, 260, 1234, 5679, 52.5240, 13.4110, 600);
        cell(262, 1, 4001, 20001, 48.1371, 11.5754, 1500);
    }

    private final HttpServer server;

    private LocServer(HttpServer server) {
        this.server = server;
    }

    private static void cell(int mcc, int mnc, int lac, int cid, double lat, double lon, double range) {
        CELLS.put((long) mcc << 54 | (long) mnc << 44 | (long) lac << 28 | cid, new double[] { lat, lon, range });
    }

    /** Starts the server on the port (0: any free one). */
    public static LocServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", LocServer::handle);
        server.start();
        return new LocServer(server);
    }

    /** The URL to give com.fenbetia.wps in -Dfenbetia.wps.url. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String reply;
        try {
            Element request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(exchange.getRequestBody()).getDocumentElement();
            ByteBuffer ids = ByteBuffer.wrap(Base64.getDecoder()
                    .decode(request.getElementsByTagName("payload").item(0).getTextContent().trim()));
            int known = 0;
            double lat = 0, lon = 0, range = 0;
            while (ids.remaining() >= 8) {
                double[] cell = CELLS.get(ids.getLong());
                if (cell != null) {
                    known++;
                    lat += cell[0];
                    lon += cell[1];
                    range = Math.max(range, cell[2]);
                }
            }
            reply = known == 0 ? "<location><error>location-cannot-be-determined</error></location>"
                    : "<location><latitude>" + lat / known + "</latitude><longitude>" + lon / known
                            + "</longitude><hpe>" + (int) range + "</hpe></location>";
        } catch (Exception e) {
            status = 400;
            reply = "<error>bad request</error>";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        System.out.println("location server at " + start(Integer.parseInt(args[0])).getUrl());
    }
}
