/*
 * Service exception whose code is always 603; other classes rethrow code-603 failures as this
 * type.
 */
package app.ipc;

public final class ServiceStateException extends ServiceException {
   public ServiceStateException(String message) {
      super(603, message);
   }
}
