/*
 * Marker interface adding nothing to StateHandler; QueryNode stores instances as handler and
 * holder.
 */
package app.ipc;

public interface Callback extends StateHandler {}
