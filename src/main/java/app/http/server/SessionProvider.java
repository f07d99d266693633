/*
 * Describes a factory method that supplies Session instances on request.
 */
package app.http.server;

public interface SessionProvider {
    Session newSession();
}
