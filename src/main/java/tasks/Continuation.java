/*
 * The result arrives as a plain Object, with no type parameter.
 */
package tasks;

/**
 * Receives the result of an operation once it has finished.
 */
public interface Continuation {
    void complete(Object result);
}
