/*
 * Base for remote-service proxies that holds a ServiceTransport and forwards each send to its call
 * method. Mode 1 resolves an address at construction, while any other mode hands the name straight
 * to the transport.
 */
package app.ipc;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import i.ServiceTransport;

public abstract class ServiceProxy {
   public ServiceTransport transport = null;
   public final int mode;

   public ServiceProxy(String name, int mode) {
      this.mode = mode;
      if (mode != 1) {
         this.transport = null;
         this.transport = new ServiceTransport(name);
      } else {
         this.transport = null;
         int defaultValue = Constants.DEFAULT_VALUE;
         String address = null;

         // Takes the first line of a fixed file as the address; read errors are logged and leave
         // the address null.
         try {
            BufferedReader reader = new BufferedReader(new FileReader("/vendor/kreatv/tmp/nameservice_address"));

            try {
               address = reader.readLine();
            } catch (Throwable e) {
               try {
                  reader.close();
               } catch (Throwable closeError) {
                  e.addSuppressed(closeError);
               }

               throw e;
            }

            reader.close();
         } catch (FileNotFoundException e) {
            e.printStackTrace();
         } catch (IOException e) {
            e.printStackTrace();
         }

         // Any other name is resolved through the shared name-service client, and the result
         // replaces the file address; a failed lookup is logged and gives null. The name service
         // itself keeps the file address, which also keeps the client's own construction from
         // looking itself up.
         if (!name.equals("NameService")) {
            NameServiceClient client;
            // The class lock makes concurrent first callers create only one shared client.
            synchronized(NameServiceClient.class) {
               if (NameServiceClient.instance == null) {
                  NameServiceClient.instance = new NameServiceClient("NameService", 1);
               }

               client = NameServiceClient.instance;
            }

            String resolved = null;
            try {
               resolved = client.lookupAddress(name);
            } catch (ServiceException e) {
               e.printStackTrace();
            }

            address = resolved;
         }

         this.transport = new ServiceTransport(address);
      }
   }

   /**
    * Passes the request, interface name and method number to the transport and returns its reply;
    * a ServiceException from the call reaches the caller.
    */
   public final AlignedBuffer send(AlignedBuffer request, String interfaceName, int method) throws ServiceException {
      AlignedBuffer reply;
      if (this.mode != 0) {
         ServiceTransport transport = this.transport;
         reply = transport.call(request, interfaceName, method);
      } else {
         ServiceTransport transport = this.transport;
         reply = transport.call(request, interfaceName, method);
      }

      return reply;
   }
}
