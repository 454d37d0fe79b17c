// Stand-in for the two web sites the program talks to: the update server www.calcpad.example
// (GET /solution_version answers the newest version, given on the command line) and the feedback
// page www.appmaker.example/feedback.php (the name, email and comments in its query are recorded,
// one feedback a line, to stdout and to the optional record file). The program reaches it as its
// HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so requests carry absolute URLs.
// Run: java stubs/server/SiteServer.java VERSION [PORT [RECORD_FILE]]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;

public class SiteServer {

    /** Starts the server on the loopback port (0 picks a free one). */
    public static HttpServer start(final String version, int port, final File record) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            String page = uri.getHost() + uri.getPath();
            if (page.equals("www.calcpad.example/solution_version")) {
                answer(exchange, 200, version + "\n");
            } else if (page.equals("www.appmaker.example/feedback.php")) {
                StringBuilder line = new StringBuilder();
                for (String pair : (uri.getRawQuery() == null ? "" : uri.getRawQuery()).split("&")) {
                    String[] kv = pair.split("=", 2);
                    line.append(line.length() == 0 ? "" : "\t").append(URLDecoder.decode(kv[0], "UTF-8"))
                            .append('=').append(kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
                byte[] bytes = (line + "\n").getBytes("UTF-8");
                System.out.write(bytes);
                System.out.flush();
                if (record != null) {
                    try (OutputStream out = new FileOutputStream(record, true)) {
                        out.write(bytes);
                    }
                }
                answer(exchange, 200, "Thank you for your feedback.\n");
            } else {
                answer(exchange, 404, "Not found: " + uri + "\n");
            }
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 8080,
                args.length > 2 ? new File(args[2]) : null);
        System.out.println("Serving version " + args[0] + " on 127.0.0.1:" + server.getAddress().getPort());
    }
}
