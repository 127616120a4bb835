// Stand-in for the signing server (a JDK HTTP server on 127.0.0.1): see the class comment.
package stubs.signing;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the signing server that SqlServlet builds its URLs for, which can't be had: a JDK
 * HTTP server on 127.0.0.1 answering in XML from the certificates and seals kept in its folder.
 *
 *     java -cp target/test-classes stubs.signing.SigningServer PORT FOLDER
 *
 * The app's conUrl is http://127.0.0.1:PORT; SqlServlet adds /MobileServlet, /DocumentServlet or
 * /ExtraServlet and ?...&flag=N. The folder holds certs/ID.p12 with its password in certs/ID.pwd
 * (the short-term certificates, handed out by ID), and seals/ID.png, the seal's name in
 * seals/ID.txt and the certificate (DER) of its holder in seals/ID.cer. The flags answered:
 *   6  (certNum=ID) the certificate, in the form Xmlread.certDataAnalysis reads, with its
 *      holder's seal when the holder has just one;
 *   11 (POST DATA/UserInfo/CerData, a certificate in Base64) its holder's seals;
 *   32 (sealId=ID) the seal's image and name;
 *   97 the server's time.
 */
public class SigningServer {

    private static final Charset GBK = Charset.forName("GBK");

    private final HttpServer server;
    private final Path folder;

    public SigningServer(int port, Path folder) throws IOException {
        this.folder = folder.toAbsolutePath().normalize();
        Files.createDirectories(this.folder.resolve("certs"));
        Files.createDirectories(this.folder.resolve("seals"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        for (String servlet : new String[] { "/MobileServlet", "/DocumentServlet", "/ExtraServlet" }) {
            server.createContext(servlet, this::answer);
        }
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        SigningServer signing = new SigningServer(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("signing server on http://127.0.0.1:" + signing.port() + " with folder " + signing.folder);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] field = pair.split("=", 2);
            query.put(field[0], field.length > 1 ? URLDecoder.decode(field[1], StandardCharsets.UTF_8) : "");
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        String xml;
        try {
            switch (query.getOrDefault("flag", "")) {
            case "6":
                xml = certificate(query.get("certNum"));
                break;
            case "11":
                xml = sealList(body);
                break;
            case "32":
                xml = sealImage(query.get("sealId"));
                break;
            case "97":
                xml = "<SERVER ERROR=\"0\"><DOCUMENT TIME=\""
                        + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\"/></SERVER>";
                break;
            default:
                send(exchange, 404, "no such flag");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, String.valueOf(e));
            return;
        }
        send(exchange, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml);
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "text/xml;charset=utf-8" : "text/plain");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** <CERT ERROR="0" CERTID CERTPWD PFX [SEALNAME SEALIMG]/>, or ERROR="1" for an unknown ID. */
    private String certificate(String id) throws Exception {
        Path p12 = file("certs", id, ".p12");
        if (p12 == null) {
            return "<CERT ERROR=\"1\"/>";
        }
        byte[] pfx = Files.readAllBytes(p12);
        String password = new String(Files.readAllBytes(folder.resolve("certs/" + id + ".pwd")), StandardCharsets.UTF_8).trim();
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new ByteArrayInputStream(pfx), password.toCharArray());
        byte[] cert = store.getCertificate(store.aliases().nextElement()).getEncoded();
        StringBuilder xml = new StringBuilder("<CERT ERROR=\"0\" CERTID=\"").append(text(id))
                .append("\" CERTPWD=\"").append(text(password))
                .append("\" PFX=\"").append(Base64.getEncoder().encodeToString(pfx)).append('"');
        List<String> seals = sealsOf(cert);
        if (seals.size() == 1) {
            xml.append(" SEALNAME=\"").append(text(name(seals.get(0)))).append("\" SEALIMG=\"")
                    .append(Base64.getEncoder().encodeToString(Files.readAllBytes(file("seals", seals.get(0), ".png"))))
                    .append('"');
        }
        return xml.append("/>").toString();
    }

    /** <SEALLIST ERROR="0"><Seal sealId Name(Base64 of GBK)/>...</SEALLIST>; ERROR="1" without a certificate. */
    private String sealList(byte[] body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        org.w3c.dom.NodeList data = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body))
                .getElementsByTagName("CerData");
        if (data.getLength() == 0) {
            return "<SEALLIST ERROR=\"1\"/>";
        }
        StringBuilder xml = new StringBuilder("<SEALLIST ERROR=\"0\">");
        for (String id : sealsOf(Base64.getMimeDecoder().decode(data.item(0).getTextContent().trim()))) {
            xml.append("<Seal sealId=\"").append(text(id)).append("\" Name=\"").append(gbk(name(id))).append("\"/>");
        }
        return xml.append("</SEALLIST>").toString();
    }

    /** <SEAL ERROR="0"><IMGFIlE SEALID SEALNAME(Base64 of GBK)>Base64 PNG</IMGFIlE></SEAL>, or ERROR="1". */
    private String sealImage(String id) throws IOException {
        Path png = file("seals", id, ".png");
        if (png == null) {
            return "<SEAL ERROR=\"1\"/>";
        }
        return "<SEAL ERROR=\"0\"><IMGFIlE SEALID=\"" + text(id) + "\" SEALNAME=\"" + gbk(name(id)) + "\">"
                + Base64.getEncoder().encodeToString(Files.readAllBytes(png)) + "</IMGFIlE></SEAL>";
    }

    /** The IDs of the seals whose holder's certificate is cert, in order. */
    private List<String> sealsOf(byte[] cert) throws IOException {
        List<String> ids = new ArrayList<>();
        try (Stream<Path> files = Files.list(folder.resolve("seals"))) {
            for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                String name = file.getFileName().toString();
                if (name.endsWith(".cer") && Arrays.equals(cert, Files.readAllBytes(file))) {
                    ids.add(name.substring(0, name.length() - 4));
                }
            }
        }
        return ids;
    }

    private String name(String sealId) throws IOException {
        return new String(Files.readAllBytes(folder.resolve("seals/" + sealId + ".txt")), StandardCharsets.UTF_8).trim();
    }

    /** The folder's file dir/ID.ext, or null when the ID is none of its names. */
    private Path file(String dir, String id, String ext) {
        if (id == null || !id.matches("[A-Za-z0-9_-]+")) {
            return null;
        }
        Path file = folder.resolve(dir).resolve(id + ext);
        return Files.isRegularFile(file) ? file : null;
    }

    private static String gbk(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(GBK));
    }

    /** Text for an XML attribute. */
    private static String text(String value) {
        return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }
}
