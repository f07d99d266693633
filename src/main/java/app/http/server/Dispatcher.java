/*
 * Starts each connection on a new daemon thread, so open connections never keep the JVM alive.
 */
package app.http.server;

/**
 * Runs each connection on a thread of its own.
 */
final class Dispatcher {
    void exec(Connection connection) {
        Thread thread = new Thread(connection, "HttpConnection");
        thread.setDaemon(true);
        thread.start();
    }
}
