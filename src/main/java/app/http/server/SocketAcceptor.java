package app.http.server;

import java.util.logging.Level;

public final class SocketAcceptor implements java.lang.Runnable {
    boolean bound;
    java.io.IOException bindException;
    final app.http.server.HttpServer server;
    private final int timeout;

    private SocketAcceptor(app.http.server.HttpServer server) {
        super();
        this.server = server;
        this.bound = false;
        this.timeout = 0;
        return;
    }

    SocketAcceptor(app.http.server.HttpServer server, byte b2) {
        this(server);
        return;
    }

    @Override
    public final void run() {
        try {
            java.net.InetSocketAddress localAddress;
            if (this.server.host != null) {
                localAddress = new java.net.InetSocketAddress(this.server.host, this.server.port);
            }
            else {
                localAddress = new java.net.InetSocketAddress(this.server.port);
            }
            this.server.serverSocket.bind(localAddress);
            this.bound = true;
        }
        catch (java.io.IOException e) {
            this.bindException = e;
            return;
        }
        while (true) {
            try {
                java.net.Socket clientSocket = this.server.serverSocket.accept();
                if (this.timeout > 0) {
                    clientSocket.setSoTimeout(this.timeout);
                }
                java.io.InputStream in = clientSocket.getInputStream();
                this.server.dispatcher.exec(new Connection(this.server, in, clientSocket, (byte)0));
            } catch (java.io.IOException e2) {
                HttpServer.LOG.log(Level.FINE, "Communication with the client broken", e2);
            }
            // keep accepting until the server socket has been closed
            if (!this.server.serverSocket.isClosed()) {
                continue;
            }
            break;
        }
    }
}
