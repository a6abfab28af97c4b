/*
 * Maps kind to code: kind 1 gives 605, kind 2 gives 607, any other kind gives 604.
 */
package app.ipc;

public final class ServiceFailureException extends ServiceException {
   public ServiceFailureException(String message, int kind) {
      super(kind != 1 ? (kind != 2 ? 604 : 607) : 605, message);
   }
}
