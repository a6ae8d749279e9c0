/*
 * Stand-in for the backup web service the app posts its reports to (Constants' backup server URL),
 * which cannot be had here. It accepts POST on /backupwebservice with an HTTP Basic Authorization
 * header, parses the XML container the app sends (utils.Backup.createBackupXML), keeps each
 * <assessment> it receives as a file in its folder and answers 200; a body it cannot parse gets
 * 400, a request without the header 401, any other method or path 404/405.
 *
 * Start it on this machine with:  java stubs/backupservice/BackupServer.java [port] [folder]
 * and point the app at it with the Java system property
 *   backupServerURL=http://localhost:<port>/backupwebservice
 */
package backupservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class BackupServer {
    public static final String PATH = "/backupwebservice";

    private final HttpServer server;
    private final File folder;
    private final AtomicInteger received = new AtomicInteger();

    public BackupServer(int port, File folder) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The URL the app is to post to. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            byte[] body = in.readAllBytes();
            if (!PATH.equals(exchange.getRequestURI().getPath())) {
                answer(exchange, 404, "not found");
            } else if (!"POST".equals(exchange.getRequestMethod())) {
                answer(exchange, 405, "POST only");
            } else if (!String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).startsWith("Basic ")) {
                answer(exchange, 401, "Basic authorization required");
            } else {
                int kept = keepAssessments(body);
                answer(exchange, kept < 0 ? 400 : 200, kept < 0 ? "cannot parse the container" : "kept " + kept);
            }
        }
    }

    /** Saves each assessment of the container; -1 when the body is not such a container. */
    private int keepAssessments(byte[] body) {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler());
            Document document = builder.parse(new ByteArrayInputStream(body));
            if (!"container".equals(document.getDocumentElement().getTagName())) {
                return -1;
            }
            NodeList assessments = document.getElementsByTagName("assessment");
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            for (int i = 0; i < assessments.getLength(); i++) {
                File file;
                do {
                    // Names already in the folder are skipped, so a restarted server keeps them.
                    file = new File(folder, "assessment-" + received.incrementAndGet() + ".xml");
                } while (file.exists());
                transformer.transform(new DOMSource((Element) assessments.item(i)), new StreamResult(file));
            }
            return assessments.getLength();
        } catch (Exception e) {
            return -1;
        }
    }

    private static void answer(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File folder = new File(args.length > 1 ? args[1] : "backups");
        BackupServer server = new BackupServer(port, folder);
        System.out.println("Backup service stand-in at " + server.url() + ", keeping assessments in " + folder.getAbsolutePath());
    }
}
