/*
 * Contract for any object that can be told to finish.
 */
package app.pelvotia;

public interface Finishable {
    void finish();
}
