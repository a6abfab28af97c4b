package app.ipc;

import java.util.Optional;

public final class OperationInfo extends com.bumptech.glide.c {
   public int operationId;
   public int type;
   public int flags;
   public int status;

   public OperationInfo() {
      Optional.empty();
   }
}
