package app.http.server;

import java.io.IOException;

public interface Session {
    public abstract NamedTask accept() throws IOException;

    public abstract void stop();
}
