/*
 * Client proxy for a remote service, reached by name lookup in mode 1 through a lazily created
 * shared instance. Most methods write an int id into a request, call one method number of the
 * remote interface and decode the reply in the exact order the server writes it. Codes 603 and 605
 * become ServiceStateException and ServiceFailureException, and other failures fall through to an
 * empty or null result. Several decoders read values without keeping them, so each read only moves
 * past a field, and the order of reads must match the reply layout.
 */
package app.ipc;

import java.util.ArrayList;

import h5.JsonConverter;
import enums.ValueEnum;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ViaccessOrcaService extends ServiceProxy implements CasService {
   public static ViaccessOrcaService instance = null;

   /**
    * Synchronized so concurrent first calls create only one instance, resolved through the name
    * service under the fixed name.
    */
   public static synchronized ViaccessOrcaService getInstance() {
      if (instance == null) {
         instance = new ViaccessOrcaService("ViaccessOrcaService", 1);
      }

      return instance;
   }

   /**
    * Calls remote method 0 with an empty request and wraps the returned address in a new
    * OperationManager, so each call makes a separate manager. Any service failure, including 603,
    * is logged and gives null, as does a reply that cannot be read.
    */
   public final OperationManager getAddress() {
      AlignedBuffer reply;
      try {
         reply = this.send(new AlignedBuffer(), "ITeiViaccessOrcaService", 0);
      } catch (ServiceException e) {
         e.printStackTrace();
         reply = null;
      }

      JSONObject json = new JSONObject();
      if (reply != null) {
         try {
            String address = reply.readString();
            json.put("address", address);
            return new OperationManager(address);
         } catch (Exception e) {
            e.printStackTrace();
            return null;
         }
      }

      return null;
   }

   /**
    * Remote method 2 replies with an int count followed by that many strings, returned in order.
    * Failures other than 603 and 605 give an empty list. A read failure partway through also
    * returns a new empty list, not the strings read so far.
    */
   public final ArrayList getSoidList(int id) throws ServiceStateException, ServiceFailureException {
      AlignedBuffer request = new AlignedBuffer();
      request.writeInt(id);

      AlignedBuffer reply;
      try {
         reply = this.send(request, "ITeiViaccessOrcaService", 2);
      } catch (ServiceException e) {
         if (e.code == 603) {
            throw new ServiceStateException(e.getMessage());
         }

         if (e.code == 605) {
            // fromMessage rebuilds the failure with kind 1, so the rethrown exception keeps code
            // 605 but loses any cause.
            throw ServiceException.fromMessage(e.getMessage());
         }

         reply = null;
      }

      ArrayList result = new ArrayList();
      JSONObject json = new JSONObject();
      if (reply != null) {
         try {
            ArrayList soids = new ArrayList();
            // A count of zero or less yields an empty list, since the loop never runs.
            int count = reply.readInt();

            for(int index = 0; index < count; ++index) {
               soids.add(reply.readString());
            }

            JsonConverter converter = new JsonConverter();
            json.put("soidList", new JSONArray(converter.convert(soids).build().toString()));
            return soids;
         } catch (Exception e) {
            e.printStackTrace();
            return result;
         }
      }

      return result;
   }

   /**
    * Remote method 4 returns one string for the given id. Failures other than 603 and 605, or a
    * read error, give null.
    */
   public final String getOperationResult(int id) throws ServiceStateException, ServiceFailureException {
      AlignedBuffer request = new AlignedBuffer();
      request.writeInt(id);

      AlignedBuffer reply;
      try {
         reply = this.send(request, "ITeiViaccessOrcaService", 4);
      } catch (ServiceException e) {
         if (e.code == 603) {
            throw new ServiceStateException(e.getMessage());
         }

         if (e.code == 605) {
            throw ServiceException.fromMessage(e.getMessage());
         }

         reply = null;
      }

      JSONObject json = new JSONObject();
      if (reply != null) {
         try {
            String result = reply.readString();
            json.put("result", result);
            return result;
         } catch (Exception e) {
            e.printStackTrace();
            return null;
         }
      }

      return null;
   }

   /**
    * Remote method 33. The method declares no checked exceptions, yet the 603 and 605 cases still
    * escape through sneakyThrow, so callers must catch them as Exception. Other failures and read
    * errors give null.
    */
   public final Marker getChipInfo(int id) {
      try {
         AlignedBuffer request = new AlignedBuffer();
         request.writeInt(id);

         AlignedBuffer reply;
         try {
            reply = this.send(request, "ITeiViaccessOrcaService", 33);
         } catch (ServiceException e) {
            if (e.code == 603) {
               throw new ServiceStateException(e.getMessage());
            }

            if (e.code == 605) {
               throw ServiceException.fromMessage(e.getMessage());
            }

            reply = null;
         }

         new JSONObject();
         if (reply != null) {
            try {
               Marker marker = new Marker();
               // Reply layout is an int, a string, two shorts, an int, then three enum ints. All
               // are read in order and discarded, and a freshly constructed Marker is returned.
               reply.readInt();
               reply.readString();
               reply.readShort();
               reply.readShort();
               reply.readInt();

               // Each of the three enum ints is matched against ValueEnum.values(4) through
               // codeOf. An unknown value is only logged, and because the int is already consumed,
               // the next read stays aligned.
               try {
                  int value = reply.readInt();
                  int[] values = ValueEnum.values(4);
                  int index = 0;
                  while (index < values.length && ValueEnum.codeOf(values[index]) != value) {
                     ++index;
                  }

                  if (index >= values.length) {
                     throw new Exception("Unsupported enum value:" + value);
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }

               try {
                  int value = reply.readInt();
                  int[] values = ValueEnum.values(4);
                  int index = 0;
                  while (index < values.length && ValueEnum.codeOf(values[index]) != value) {
                     ++index;
                  }

                  if (index >= values.length) {
                     throw new Exception("Unsupported enum value:" + value);
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }

               try {
                  int value = reply.readInt();
                  int[] values = ValueEnum.values(4);
                  int index = 0;
                  while (index < values.length && ValueEnum.codeOf(values[index]) != value) {
                     ++index;
                  }

                  if (index >= values.length) {
                     throw new Exception("Unsupported enum value:" + value);
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }

               return marker;
            } catch (Exception e) {
               e.printStackTrace();
               return null;
            }
         }

         return null;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Remote method 39, with the same exception behaviour as getChipInfo: 603 and 605 escape
    * undeclared through sneakyThrow, and other failures or read errors give null.
    */
   public final Token getSystemInfo(int id) {
      try {
         AlignedBuffer request = new AlignedBuffer();
         request.writeInt(id);

         AlignedBuffer reply;
         try {
            reply = this.send(request, "ITeiViaccessOrcaService", 39);
         } catch (ServiceException e) {
            if (e.code == 603) {
               throw new ServiceStateException(e.getMessage());
            }

            if (e.code == 605) {
               throw ServiceException.fromMessage(e.getMessage());
            }

            reply = null;
         }

         new JSONObject();
         if (reply != null) {
            try {
               Token token = new Token();

               // The first enum int is checked against ValueEnum.values(4) and the second against
               // values(5); unknown values are logged only.
               try {
                  int value = reply.readInt();
                  int[] values = ValueEnum.values(4);
                  int index = 0;
                  while (index < values.length && ValueEnum.codeOf(values[index]) != value) {
                     ++index;
                  }

                  if (index >= values.length) {
                     throw new Exception("Unsupported enum value:" + value);
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }

               try {
                  int value = reply.readInt();
                  int[] values = ValueEnum.values(5);
                  int index = 0;
                  while (index < values.length && ValueEnum.codeOf(values[index]) != value) {
                     ++index;
                  }

                  if (index >= values.length) {
                     throw new Exception("Unsupported enum value:" + value);
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }

               // From here the reply alternates six-value blocks (short, short, int, short, short,
               // int) with entries made of a CodeMapper-checked int and a string. There are six
               // entries, and the sixth string ends the reply.
               reply.readShort();
               reply.readShort();
               reply.readInt();
               reply.readShort();
               reply.readShort();
               reply.readInt();

               try {
                  // A failing CodeMapper.map is logged only; its int is already read, so the
                  // string that follows is still read from the right place.
                  CodeMapper.map(reply.readInt());
               } catch (Exception e) {
                  e.printStackTrace();
               }

               reply.readString();
               reply.readShort();
               reply.readShort();
               reply.readInt();
               reply.readShort();
               reply.readShort();
               reply.readInt();

               try {
                  CodeMapper.map(reply.readInt());
               } catch (Exception e) {
                  e.printStackTrace();
               }

               reply.readString();
               reply.readShort();
               reply.readShort();
               reply.readInt();
               reply.readShort();
               reply.readShort();
               reply.readInt();

               try {
                  CodeMapper.map(reply.readInt());
               } catch (Exception e) {
                  e.printStackTrace();
               }

               reply.readString();
               reply.readShort();
               reply.readShort();
               reply.readInt();
               reply.readShort();
               reply.readShort();
               reply.readInt();

               try {
                  CodeMapper.map(reply.readInt());
               } catch (Exception e) {
                  e.printStackTrace();
               }

               reply.readString();
               reply.readShort();
               reply.readShort();
               reply.readInt();
               reply.readShort();
               reply.readShort();
               reply.readInt();

               try {
                  CodeMapper.map(reply.readInt());
               } catch (Exception e) {
                  e.printStackTrace();
               }

               reply.readString();
               reply.readShort();
               reply.readShort();
               reply.readInt();
               reply.readShort();
               reply.readShort();
               reply.readInt();

               try {
                  CodeMapper.map(reply.readInt());
               } catch (Exception e) {
                  e.printStackTrace();
               }

               reply.readString();
               // The Token is returned as constructed; none of the values read above are assigned
               // to it.
               return token;
            } catch (Exception e) {
               e.printStackTrace();
               return null;
            }
         }

         return null;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Remote method 8, returning one ItemPair per item. Failures other than 603 and 605 give an
    * empty list, and any read or cast error partway through returns a new empty list.
    */
   public final ArrayList getVcsClassList(int id) throws ServiceStateException, ServiceFailureException {
      AlignedBuffer request = new AlignedBuffer();
      request.writeInt(id);

      AlignedBuffer reply;
      try {
         reply = this.send(request, "ITeiViaccessOrcaService", 8);
      } catch (ServiceException e) {
         if (e.code == 603) {
            throw new ServiceStateException(e.getMessage());
         }

         if (e.code == 605) {
            throw ServiceException.fromMessage(e.getMessage());
         }

         reply = null;
      }

      ArrayList result = new ArrayList();
      JSONObject json = new JSONObject();
      if (reply != null) {
         try {
            ArrayList classes = new ArrayList();
            // Per item, the reply holds a name count with that many strings, then two shorts and
            // an int, then two more shorts and an int.
            int count = reply.readInt();

            for(int index = 0; index < count; ++index) {
               ItemPair pair = new ItemPair(0);
               ArrayList names = new ArrayList();
               new JSONArray(names);

               // A zero or negative name count reads no strings.
               for(int remaining = reply.readInt(); remaining > 0; --remaining) {
                  names.add(reply.readString());
               }

               // Each getClass call throws NullPointerException if the pair's second or first is
               // null, and a cast fails if it is not a Record; the outer catch turns either into
               // an empty result.
               Record record = (Record)pair.second;
               reply.readShort();
               record.getClass();
               record = (Record)pair.second;
               reply.readShort();
               record.getClass();
               record = (Record)pair.second;
               reply.readInt();
               record.getClass();
               record = (Record)pair.first;
               reply.readShort();
               record.getClass();
               record = (Record)pair.first;
               reply.readShort();
               record.getClass();
               record = (Record)pair.first;
               reply.readInt();
               record.getClass();
               // The pair is added as built by ItemPair(0); the names and numbers read for it are
               // not stored in it.
               classes.add(pair);
            }

            JsonConverter converter = new JsonConverter();
            json.put("vcsClassList", new JSONArray(converter.convert(classes).build().toString()));
            return classes;
         } catch (Exception e) {
            e.printStackTrace();
            return result;
         }
      }

      return result;
   }

   /**
    * Remote method 28, with the same exception handling as getChipInfo. The reply is a string, an
    * int, a string, then five ints, all read and discarded, and a freshly constructed Placeholder
    * is returned.
    */
   public final Placeholder getVersionInfo(int id) {
      try {
         AlignedBuffer request = new AlignedBuffer();
         request.writeInt(id);

         AlignedBuffer reply;
         try {
            reply = this.send(request, "ITeiViaccessOrcaService", 28);
         } catch (ServiceException e) {
            if (e.code == 603) {
               throw new ServiceStateException(e.getMessage());
            }

            if (e.code == 605) {
               throw ServiceException.fromMessage(e.getMessage());
            }

            reply = null;
         }

         new JSONObject();
         if (reply != null) {
            try {
               Placeholder info = new Placeholder();
               reply.readString();
               reply.readInt();
               reply.readString();
               reply.readInt();
               reply.readInt();
               reply.readInt();
               reply.readInt();
               reply.readInt();
               return info;
            } catch (Exception e) {
               e.printStackTrace();
               return null;
            }
         }

         return null;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Public, so instances other than the shared one can be built; mode 1 resolves the name through
    * the name service.
    */
   public ViaccessOrcaService(String name, int mode) {
      super(name, mode);
   }

   // Rethrows checked service exceptions from methods that do not declare them.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // Erasure makes the cast to T unchecked at runtime, so the original Throwable is thrown as
      // it is. The declared RuntimeException return only lets callers write throw.
      throw (T) thrown;
   }
}
