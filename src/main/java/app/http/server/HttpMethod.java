/*
 * The only request methods the connection accepts; any other method name makes parsing fail.
 */
package app.http.server;

public enum HttpMethod {
    GET, POST
}
