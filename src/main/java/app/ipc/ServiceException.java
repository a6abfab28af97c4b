/*
 * Checked exception carrying a numeric code. fromMessage builds a ServiceFailureException of kind
 * 1, whose code is 605.
 */
package app.ipc;

public class ServiceException extends Exception {
   public final int code;

   public ServiceException(int code, String message) {
      super(message);
      this.code = code;
   }

   public static ServiceFailureException fromMessage(String message) {
      return new ServiceFailureException(message, 1);
   }
}
