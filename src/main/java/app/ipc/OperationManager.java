/*
 * Manages callback registration for remote operations. The first addListener starts an observer
 * thread, waits for it to run, and registers its socket name plus "#1.1" with the remote manager
 * through method 4. Later calls only add to the shared copy-on-write listener list. When
 * removeListener empties that list, it deregisters the same address through method 5, stops the
 * thread and clears observer, so the next addListener starts afresh. getOperationId asks remote
 * method 0 for a new id.
 */
package app.ipc;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public final class OperationManager extends ServiceProxy {
   public ObserverDispatcher observer = null;

   /**
    * Mode 0, so the address is passed straight to the transport with no name lookup.
    */
   public OperationManager(String address) {
      super(address, 0);
   }

   public final void addListener(OperationListener listener) throws ServiceStateException {
      // Only the first listener, or the first one after the list emptied, sets up the observer
      // thread and the remote callback registration.
      if (this.observer == null) {
         ObserverDispatcher dispatcher = new ObserverDispatcher();
         dispatcher.name = "ToiObserverBase";
         dispatcher.thread = null;
         ObserverThread thread = new ObserverThread(dispatcher);
         dispatcher.thread = thread;
         dispatcher.listeners = new CopyOnWriteArrayList();
         this.observer = dispatcher;
         thread.stopped = false;
         thread.start();

         // Wait until the observer thread reports that it is running.
         while(!thread.running) {
            try {
               // Polls at intervals of thread.maxPending milliseconds; an interrupt is only logged
               // and polling goes on.
               Thread.sleep(thread.maxPending);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         }

         ObserverThread observerThread = (ObserverThread)this.observer.thread;
         StringBuilder builder = new StringBuilder();
         builder.append(observerThread.socketName);
         // The callback address is the observer's socket name followed by "#1.1", the same string
         // removeListener later deregisters.
         builder.append("#1.1");
         String callbackAddress = builder.toString();
         AlignedBuffer request = new AlignedBuffer();
         // Registration body is an int 1 followed by the callback address.
         request.writeInt(1);
         request.writeString(callbackAddress);

         try {
            this.send(request, "IToiOperationManager", 4);
         } catch (ServiceException e) {
            // Any failure tears the thread down and clears observer so a later call can retry;
            // whatever the original code, the caller sees ServiceStateException (603).
            stopObserverThread(observerThread);
            this.observer = null;
            throw new ServiceStateException(e.getMessage());
         }
      }

      CopyOnWriteArrayList listeners = this.observer.listeners;
      // Duplicates are ignored, so a listener appears in the list at most once.
      if (!listeners.contains(listener)) {
         listeners.add(listener);
      }
   }

   /**
    * Marks the thread stopped and closes its input stream. It then opens and closes a connection
    * to the observer's own socket name before closing the client and server sockets. An
    * IOException is logged and skips the remaining closes.
    */
   private static void stopObserverThread(ObserverThread observerThread) {
      observerThread.stopped = true;
      InputStream inputStream = observerThread.inputStream;
      if (inputStream != null) {
         try {
            inputStream.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      LocalSocket socket = new LocalSocket();

      try {
         socket.connect(new LocalSocketAddress(observerThread.socketName));
         socket.close();
         LocalSocket clientSocket = observerThread.clientSocket;
         if (clientSocket != null) {
            clientSocket.close();
         }

         observerThread.serverSocket.close();
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   /**
    * Sends int 1 and the string "OperationData" to remote method 0 and returns the single int in
    * the reply. Code 603 becomes ServiceStateException and code 606 a CodedServiceException
    * carrying 606. Other failures, or a reply that cannot be read, return 0.
    */
   public final int getOperationId() throws ServiceStateException, CodedServiceException {
      AlignedBuffer request = new AlignedBuffer();
      request.writeInt(1);
      request.writeString("OperationData");
      int operationId = 0;

      AlignedBuffer reply;
      try {
         reply = this.send(request, "IToiOperationManager", 0);
      } catch (ServiceException e) {
         if (e.code == 603) {
            throw new ServiceStateException(e.getMessage());
         }

         if (e.code == 606) {
            throw new CodedServiceException(606, e.getMessage());
         }

         reply = null;
      }

      JSONObject json = new JSONObject();
      if (reply != null) {
         try {
            int value = reply.readInt();
            json.put("operationId", value);
            operationId = value;
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      return operationId;
   }

   /**
    * Throws ServiceStateException when no observer exists or the listener is null; removing a
    * listener that is not in the list is otherwise harmless.
    */
   public final void removeListener(OperationListener listener) throws ServiceStateException {
      if (this.observer != null && listener != null) {
         CopyOnWriteArrayList listeners = this.observer.listeners;
         if (listeners.contains(listener)) {
            listeners.remove(listener);
         }

         // Once the list is empty, the callback address is deregistered, the thread stopped and
         // the observer dropped. A 603 failure throws before teardown and leaves observer set;
         // other failure codes are ignored.
         if (listeners.size() == 0) {
            ObserverThread observerThread = (ObserverThread)this.observer.thread;
            StringBuilder builder = new StringBuilder();
            builder.append(observerThread.socketName);
            builder.append("#1.1");
            String callbackAddress = builder.toString();
            AlignedBuffer request = new AlignedBuffer();
            // Unlike registration, the deregister request carries only the address, with no
            // leading int.
            request.writeString(callbackAddress);

            try {
               this.send(request, "IToiOperationManager", 5);
            } catch (ServiceException e) {
               if (e.code == 603) {
                  throw new ServiceStateException(e.getMessage());
               }
            }

            stopObserverThread(observerThread);

            this.observer = null;
         }

      } else {
         throw new ServiceStateException("listener is not added.");
      }
   }
}
