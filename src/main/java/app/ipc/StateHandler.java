package app.ipc;

/**
 * What an operation listener reports its state changes to.
 */
public interface StateHandler {
}
