/*
 * Final service exception that keeps whatever numeric code the caller passes in.
 */
package app.ipc;

public final class CodedServiceException extends ServiceException {
   public CodedServiceException(int code, String message) {
      super(code, message);
   }
}
