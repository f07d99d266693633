/*
 * Describes a unit of work that can run, may throw, and has a name.
 */
package app.http.server;

public interface NamedTask {
    void execute() throws Exception;

    String getName();
}
