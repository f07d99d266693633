/*
 * Runs a server socket on a daemon acceptor thread and answers each request through handleRequest,
 * which subclasses override. The default handler always replies 404. start creates an unbound
 * socket, starts a SocketAcceptor, then waits until the acceptor reports it is bound or has
 * failed. stop must follow a successful start: it closes the socket and joins the acceptor thread.
 */
package app.http.server;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A small HTTP server: each connection is answered by {@link #handleRequest(HttpRequest)}.
 */
public class HttpServer {
    public static final int DEFAULT_PORT = 8080;
    static final Logger LOG = Logger.getLogger(HttpServer.class.getName());

    String host;
    int port = DEFAULT_PORT;
    ServerSocket serverSocket;
    final Dispatcher dispatcher = new Dispatcher();
    private Thread acceptorThread;

    /**
     * Listens on every interface, and returns once the port is bound.
     */
    public void start() throws IOException {
        // The socket is created unbound; host and port are read by the acceptor, not here.
        serverSocket = new ServerSocket();
        SocketAcceptor acceptor = new SocketAcceptor(this);
        acceptorThread = new Thread(acceptor, "HttpServer");
        acceptorThread.setDaemon(true);
        acceptorThread.start();
        // Polls every 10 ms on the acceptor's two flags, so start blocks until binding has either
        // worked or failed.
        while (!acceptor.bound && acceptor.bindException == null) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        }
        if (acceptor.bindException != null) {
            // Rethrows the acceptor's failure to the caller, for example a BindException while the
            // port is taken.
            throw acceptor.bindException;
        }
    }

    /**
     * Closes the server socket, and returns once the accept loop has ended and the port is free.
     */
    public void stop() {
        try {
            serverSocket.close();
            // Joining makes stop return only after the accept loop has ended.
            acceptorThread.join();
        } catch (IOException | InterruptedException e) {
            LOG.log(Level.FINE, "Could not stop the server", e);
        }
    }

    public HttpResponse handleRequest(HttpRequest request) {
        return new HttpResponse("404 Not Found", "Not Found");
    }

    /**
     * Builds a 200 reply, for handlers that override handleRequest.
     */
    public HttpResponse newResponse(String text) {
        return new HttpResponse("200 OK", text);
    }
}
