/*
 * Monitor object whose done flag, set under its lock, marks that waiting can end.
 */
package app.ipc;

public final class WaitFlag {
   public boolean done;
}
