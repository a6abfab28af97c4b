package app.ipc;

/**
 * One entry of a reply structure.
 */
public class Record {
}
