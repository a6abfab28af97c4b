/*
 * Base for listeners tied to one remote operation. unregister asks the manager's remote method 2
 * to drop the operation id, removes this listener from the manager, then wakes anyone waiting on
 * the shared WaitFlag. manager, info and waiter must be set first.
 */
package app.ipc;

public abstract class OperationListener {
   public OperationManager manager;
   public OperationInfo info;
   public StateHandler handler;
   public WaitFlag waiter;

   public final void unregister() {
      try {
         AlignedBuffer request = new AlignedBuffer();
         request.writeInt(this.info.operationId);

         try {
            this.manager.send(request, "IToiOperationManager", 2);
         } catch (ServiceException e) {
            if (e.code == 603) {
               throw new ServiceStateException(e.getMessage());
            }
         }

         this.manager.removeListener(this);
      } catch (ServiceStateException e) {
         e.printStackTrace();
      }

      // Runs even after a ServiceStateException above, so waiters are still released; the done
      // check makes a repeated unregister skip the notify.
      synchronized(this.waiter) {
         WaitFlag flag = this.waiter;
         if (!flag.done) {
            flag.done = true;
            flag.notifyAll();
         }
      }
   }
}
