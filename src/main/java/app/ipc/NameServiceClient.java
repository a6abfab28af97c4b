/*
 * Resolves a service name to an address by sending the name to remote method 0 of the name-service
 * interface and reading one string back. A failure with code 603 is rethrown as
 * ServiceStateException. Any other failure, or a reply that cannot be read, yields null.
 */
package app.ipc;

import org.json.JSONObject;

public final class NameServiceClient extends ServiceProxy {
   /**
    * Shared instance, created lazily by ServiceProxy under a lock on this class.
    */
   public static NameServiceClient instance = null;

   public NameServiceClient(String name, int mode) {
      super(name, mode);
   }

   public final String lookupAddress(String serviceName) throws ServiceStateException {
      AlignedBuffer request = new AlignedBuffer();
      request.writeString(serviceName);

      AlignedBuffer reply;
      try {
         reply = this.send(request, "IToiNameService", 0);
      } catch (ServiceException e) {
         if (e.code == 603) {
            throw new ServiceStateException(e.getMessage());
         }

         reply = null;
      }

      JSONObject json = new JSONObject();
      if (reply != null) {
         try {
            String address = reply.readString();
            json.put("address", address);
            return address;
         } catch (Exception e) {
            e.printStackTrace();
            return null;
         }
      }

      return null;
   }
}
