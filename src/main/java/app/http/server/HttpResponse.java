/*
 * The status text and plain-text body that the connection writes back as UTF-8.
 */
package app.http.server;

public final class HttpResponse {
    final String status;
    final String body;

    HttpResponse(String status, String body) {
        this.status = status;
        this.body = body;
    }
}
