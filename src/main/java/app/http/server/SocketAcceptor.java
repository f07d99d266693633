/*
 * Binds the server's listening socket, then accepts clients in a loop and passes each accepted
 * socket, wrapped in a Connection, to the server's dispatcher. The bound flag and bindException
 * are volatile so that another thread can see whether binding succeeded or failed. If binding
 * fails, run stores the exception and returns without accepting anything. The accept loop ends
 * only once the server socket reports itself closed.
 */
package app.http.server;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.logging.Level;

public final class SocketAcceptor implements Runnable {
    volatile boolean bound;
    volatile IOException bindException;
    final HttpServer server;
    /**
     * The constructor always sets this to zero, so no read timeout is ever applied to client
     * sockets.
     */
    private final int timeout;

    SocketAcceptor(HttpServer server) {
        this.server = server;
        this.bound = false;
        this.timeout = 0;
    }

    @Override
    public final void run() {
        try {
            InetSocketAddress localAddress;
            if (this.server.host != null) {
                localAddress = new InetSocketAddress(this.server.host, this.server.port);
            }
            else {
                localAddress = new InetSocketAddress(this.server.port);
            }
            this.server.serverSocket.bind(localAddress);
            this.bound = true;
        }
        catch (IOException e) {
            this.bindException = e;
            return;
        }
        while (true) {
            try {
                Socket clientSocket = this.server.serverSocket.accept();
                if (this.timeout > 0) {
                    clientSocket.setSoTimeout(this.timeout);
                }
                this.server.dispatcher.exec(new Connection(this.server, clientSocket.getInputStream(), clientSocket));
            } catch (IOException e) {
                // A failed accept or stream lookup is only logged at FINE, and the loop keeps
                // going unless the socket has closed.
                HttpServer.LOG.log(Level.FINE, "Communication with the client broken", e);
            }
            // keep accepting until the server socket has been closed
            if (!this.server.serverSocket.isClosed()) {
                continue;
            }
            break;
        }
    }
}
