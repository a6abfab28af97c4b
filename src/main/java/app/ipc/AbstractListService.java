/*
 * Base proxy for services that return item lists by id; built with a null name and mode 0.
 */
package app.ipc;

import java.util.ArrayList;

public abstract class AbstractListService extends ServiceProxy {
   public abstract ArrayList getItems(int id) throws ServiceException;

   protected AbstractListService() {
      super(null, 0);
   }
}
