/*
 * Operation listener base that adds public result and callback holder fields for subclasses.
 */
package app.ipc;

public abstract class BaseOperationListener extends OperationListener {
   public Object result;
   public Callback holder;
}
