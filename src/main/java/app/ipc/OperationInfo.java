/*
 * Mutable record of one operation's id, type, flags and status values.
 */
package app.ipc;

import java.util.Optional;

public final class OperationInfo extends Record {
   public int operationId;
   public int type;
   public int flags;
   public int status;

   public OperationInfo() {
      Optional.empty();
   }
}
