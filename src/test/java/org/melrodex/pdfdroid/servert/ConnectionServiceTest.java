/*
 * Tests ConnectionService against an in-process JDK HttpServer that echoes the request body
 * wrapped in <R>...</R>. A POST returns that echo as text, downLoadORUploadPDFFile with a null
 * second argument yields "4", and a port with no listener yields "1" from getOutputStreamexternal.
 */
package org.melrodex.pdfdroid.servert;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

/** The replies and sentinels the viewer's helpers turn into messages ("1" -> 9, "4" -> 24). */
public class ConnectionServiceTest {

    @Test
    public void postsTheBodyAndMapsFailuresToSentinels() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            // Any method but POST gets status 500, so the first assertion passing also shows the
            // body was sent as a POST.
            boolean ok = exchange.getRequestMethod().equals("POST");
            byte[] reply = ("<R>" + new String(body, StandardCharsets.UTF_8) + "</R>")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(ok ? 200 : 500, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/sign";
        try {
            assertEquals("<R>签章</R>", ConnectionService.getOutputStreamexternal(url,
                    "签章".getBytes(StandardCharsets.UTF_8)));
            assertEquals("4", ConnectionService.downLoadORUploadPDFFile(url, null));
        } finally {
            server.stop(0);
        }
        int closed;
        // Binding to port 0 and closing the socket at once leaves a port with nothing listening,
        // so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closed = socket.getLocalPort();
        }
        assertEquals("1", ConnectionService.getOutputStreamexternal("http://127.0.0.1:" + closed + "/", null));
    }
}
