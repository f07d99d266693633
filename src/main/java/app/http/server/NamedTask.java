package app.http.server;

public interface NamedTask {
    public abstract void execute() throws Exception;

    public abstract String getName();
}
