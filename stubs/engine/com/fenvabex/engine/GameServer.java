/*
 * Part of the engine stand-in: the game's own server on loopback. GET serves the files of a folder,
 * honouring "Range: bytes=N-M" with 206, optionally at a limited rate; a POST to
 * /downloaderrfileinfo (the download log) answers 200. Each request is printed and recorded.
 */
package com.fenvabex.engine;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServer {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    /**
     * "GET /path RANGE" or "POST /path BODY", in the order they came.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final File dir;
    private final long bytesPerSecond;

    public GameServer(File dir, long bytesPerSecond) throws IOException {
        this.dir = dir;
        this.bytesPerSecond = bytesPerSecond;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    if ("POST".equals(exchange.getRequestMethod())) {
                        post(exchange);
                    } else {
                        get(exchange);
                    }
                } catch (IOException e) {
                    // the app closed the connection: a paused or cancelled download
                } finally {
                    exchange.close();
                }
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void record(String request) {
        requests.add(request);
        System.out.println("server: " + request);
    }

    private void post(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        record("POST " + exchange.getRequestURI() + " " + body);
        int code = exchange.getRequestURI().getPath().equals("/downloaderrfileinfo") ? 200 : 404;
        byte[] answer = (code == 200 ? "ok" : "not found").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, answer.length);
        exchange.getResponseBody().write(answer);
    }

    private void get(HttpExchange exchange) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        record("GET " + exchange.getRequestURI() + (range == null ? "" : " RANGE: " + range));
        File file = new File(dir, exchange.getRequestURI().getPath());
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        long length = file.length();
        long start = 0;
        long end = length - 1;
        Matcher matcher = range == null ? null : RANGE.matcher(range);
        if (matcher != null && matcher.matches()) {
            start = Long.parseLong(matcher.group(1));
            if (!matcher.group(2).isEmpty()) {
                end = Math.min(end, Long.parseLong(matcher.group(2)));
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
            exchange.sendResponseHeaders(206, end - start + 1);
        } else {
            exchange.sendResponseHeaders(200, length);
        }
        RandomAccessFile source = new RandomAccessFile(file, "r");
        try {
            source.seek(start);
            OutputStream out = exchange.getResponseBody();
            byte[] buffer = new byte[4096];
            long left = end - start + 1;
            while (left > 0) {
                int n = source.read(buffer, 0, (int) Math.min(buffer.length, left));
                out.write(buffer, 0, n);
                out.flush();
                left -= n;
                if (bytesPerSecond > 0) {
                    Thread.sleep(n * 1000L / bytesPerSecond);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            source.close();
        }
    }
}
