/*
 * Reads one HTTP request from a socket, has the server build the answer, writes it back as plain
 * UTF-8 text and always closes the socket. Request and header lines are read byte by byte from a
 * buffered stream until a blank line. After that the stream is positioned at the body, and the
 * request object hands it to the handler unread. Any failure, such as a bad request line, an
 * unknown method or a write error, is logged at FINE and the socket is closed without a reply.
 */
package app.http.server;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

/**
 * One request on one socket: reads it, has the server answer it, writes the answer and closes.
 */
final class Connection implements Runnable {
    private final HttpServer server;
    private final InputStream in;
    private final Socket socket;

    Connection(HttpServer server, InputStream in, Socket socket) {
        this.server = server;
        // Buffering matters because readLine pulls one byte per read call; the request's body
        // stream shares this same buffer, so no bytes are lost.
        this.in = new BufferedInputStream(in);
        this.socket = socket;
    }

    @Override
    public void run() {
        try {
            String[] requestLine = readLine().split(" ");
            Map<String, String> headers = new HashMap<>();
            // A header line with no colon gives indexOf -1, so substring(0, -1) throws and the
            // request ends in the catch without a reply.
            for (String line = readLine(); !line.isEmpty(); line = readLine()) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            // Only the path is kept: "/a?x=1" becomes "/a", and the query is dropped.
            String uri = requestLine[1].split("\\?")[0];
            HttpResponse response = server.handleRequest(
                    new HttpRequest(HttpMethod.valueOf(requestLine[0]), uri, headers, in));

            // The length is taken from the encoded bytes, not the String, so multi-byte characters
            // are counted correctly.
            byte[] body = response.body.getBytes(StandardCharsets.UTF_8);
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.1 " + response.status + "\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: "
                    + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(body);
            out.flush();
        } catch (Exception e) {
            HttpServer.LOG.log(Level.FINE, "Could not answer the request", e);
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    private String readLine() throws IOException {
        StringBuilder line = new StringBuilder();
        // LF ends the line and CR is dropped, so both CRLF and bare LF endings work. Each byte
        // becomes one char, so non-ASCII header bytes are not decoded as UTF-8.
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c == -1) {
                throw new EOFException();
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }
}
