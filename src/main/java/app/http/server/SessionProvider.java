package app.http.server;

public interface SessionProvider {
    public abstract Session newSession();
}
