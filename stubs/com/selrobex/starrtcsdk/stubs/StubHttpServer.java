package com.selrobex.starrtcsdk.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stands in for the HTTP servers of the SDK: login (POST userId, authKey → a token per user; an empty
 * key is refused), schedule for IM, chatroom and live (POST userId → this server's address, which
 * the engine stand-in accepts as its message, chatroom and live server), on 127.0.0.1 at a free
 * port; and the log upload of SelroBexCore.uploadLogs over HTTPS on port 443 of the host it names
 * (the hosts file stubs/hosts points that host here), which keeps each user's file in UPLOADS.
 * Its certificate, made by the JDK's keytool for that host, is the one the test JVM trusts.
 */
public class StubHttpServer {
    public static final File UPLOADS = new File("target", "stub-uploads");
    private static final Map<String, String> tokens = new HashMap<>();
    private static HttpServer server;
    private static HttpsServer uploads;

    /** Starts the servers once; returns base(). */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/login", ex -> {
                Map<String, String> form = form(ex);
                String user = form.get("userId"), key = form.get("authKey");
                if (user == null || user.isEmpty() || key == null || key.isEmpty()) {
                    reply(ex, "{\"status\":\"0\",\"data\":\"empty authKey\"}");
                    return;
                }
                synchronized (tokens) {
                    if (!tokens.containsKey(user)) {
                        tokens.put(user, UUID.randomUUID().toString());
                    }
                    reply(ex, "{\"status\":\"1\",\"data\":\"" + tokens.get(user) + "\"}");
                }
            });
            server.createContext("/schedule", ex -> {
                String user = form(ex).get("userId");
                reply(ex, user == null || user.isEmpty() ? "{\"status\":0,\"data\":\"no userId\"}"
                        : "{\"status\":1,\"data\":\"" + address() + "\"}");
            });
            server.start();
        }
        if (uploads == null) {
            try {
                uploads = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                uploads.setHttpsConfigurator(new HttpsConfigurator(tls()));
                uploads.createContext("/public/upload_log.php", StubHttpServer::upload);
                uploads.start();
            } catch (BindException e) {
                // another sandbox of this JVM serves it, into the same UPLOADS
            }
        }
        return base();
    }

    /** A self-signed certificate for the upload host, trusted by this JVM's HTTPS connections. */
    private static SSLContext tls() throws IOException {
        File store = new File("target", "stub-tls.p12");
        try {
            if (!store.exists()) {
                new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                        "-alias", "upload", "-keyalg", "RSA", "-dname", "CN=api.vendor.example",
                        "-ext", "san=dns:api.vendor.example", "-storetype", "PKCS12",
                        "-keystore", store.getPath(), "-storepass", "stubpass").inheritIO().start().waitFor();
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(store)) {
                keys.load(in, "stubpass".toCharArray());
            }
            KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            km.init(keys, "stubpass".toCharArray());
            TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tm.init(keys);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(km.getKeyManagers(), tm.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            return context;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    public static String base() {
        return "http://" + address();
    }

    /** "127.0.0.1:port": what the schedules hand out, and a server address for server-URL mode. */
    public static String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public static String loginUrl() {
        return base() + "/login";
    }

    /** One schedule serves IM, chatroom, live source and live viewer alike. */
    public static String scheduleUrl() {
        return base() + "/schedule";
    }

    /** The token issued to "agentId_userId", or null. */
    public static String token(String starUserId) {
        synchronized (tokens) {
            return tokens.get(starUserId);
        }
    }

    /** The last log file uploaded for userId, or null. */
    public static byte[] uploaded(String userId) throws IOException {
        File f = new File(UPLOADS, userId);
        return f.exists() ? Files.readAllBytes(f.toPath()) : null;
    }

    private static void upload(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getQuery();
        String user = query == null ? "" : query.replaceFirst("^userid=", "");
        byte[] body = read(ex);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n") + 4;
        int end = text.lastIndexOf("\r\n--");
        if (user.isEmpty() || start < 4 || end < start) {
            ex.sendResponseHeaders(400, -1);
            ex.close();
            return;
        }
        UPLOADS.mkdirs();
        Files.write(new File(UPLOADS, user).toPath(), text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1));
        reply(ex, "ok");
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(read(ex), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return form;
    }

    private static byte[] read(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(out);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
