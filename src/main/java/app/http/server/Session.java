/*
 * Describes something that hands out tasks through accept and can be stopped.
 */
package app.http.server;

import java.io.IOException;

public interface Session {
    NamedTask accept() throws IOException;

    void stop();
}
