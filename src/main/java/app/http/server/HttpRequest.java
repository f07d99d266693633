/*
 * Holds one parsed request, built by the connection reader and passed to the server's handler. The
 * body stream is the connection's buffered socket stream itself. The handler therefore reads the
 * body straight off the socket, and only while that connection is still open.
 */
package app.http.server;

import java.io.InputStream;
import java.util.Map;

public final class HttpRequest {
    private final HttpMethod method;
    private final String uri;
    private final Map<String, String> headers;
    private final InputStream inputStream;

    HttpRequest(HttpMethod method, String uri, Map<String, String> headers, InputStream inputStream) {
        this.method = method;
        this.uri = uri;
        this.headers = headers;
        this.inputStream = inputStream;
    }

    public HttpMethod getMethod() {
        return method;
    }

    /** The path, without the query. */
    public String getUri() {
        return uri;
    }

    /** Header names are lower-case. */
    public Map<String, String> getHeaders() {
        return headers;
    }

    /** The body, from its first byte. */
    public InputStream getInputStream() {
        return inputStream;
    }
}
