/*
 * An operation listener bound to a target service object and a mode number. Construction takes a
 * fresh operation id from the OperationManager, sets status 1 and registers itself, so
 * notifications carrying that id reach it. The dispatcher then calls queryText or queryList with a
 * result type code; the mode and code together choose which service getter supplies the result for
 * this operation id.
 */
package app.ipc;

import java.util.ArrayList;

public final class QueryNode extends BaseOperationListener
{

    public final int mode;
    
    public final Object target;
    
    /**
     * Uses the same callback as both handler and holder; the WaitFlag starts not done. If
     * obtaining the id or registering fails, the error is rethrown as IllegalStateException, so no
     * instance is returned.
     */
    public QueryNode(final Object target, final OperationManager manager, final Callback holder, final int mode) {
        super();
        this.mode = mode;
        this.target = target;
        this.manager = manager;
        this.handler = holder;
        final WaitFlag waitFlag = new WaitFlag();
        waitFlag.done = false;
        this.waiter = waitFlag;
        this.info = new OperationInfo();
        try {
            this.info.operationId = manager.getOperationId();
            this.info.status = 1;
            manager.addListener(this);
        }
        catch (ServiceStateException | CodedServiceException ex) {
            ex.printStackTrace();
            throw new IllegalStateException(ex);
        }
        // Assigned after registration, while the handler was assigned before it.
        this.holder = holder;
    }

    /**
     * Every branch behaves alike: only result code 2 calls getOperationResult, and any other code,
     * or a ServiceException, returns null whatever the mode.
     */
    public final String queryText(final int n) {
        String operationResult = null;
        switch (this.mode) {
            case 0: {
                if (n == 2) {
                    try {
                        operationResult = ((CasService)this.target).getOperationResult(this.info.operationId);
                    }
                    catch (ServiceException ex) {
                        ex.printStackTrace();
                    }
                }
                return operationResult;
            }
            case 5: {
                if (n == 2) {
                    try {
                        operationResult = ((CasService)this.target).getOperationResult(this.info.operationId);
                    }
                    catch (ServiceException ex2) {
                        ex2.printStackTrace();
                    }
                }
                return operationResult;
            }
            default: {
                if (n == 2) {
                    try {
                        operationResult = ((CasService)this.target).getOperationResult(this.info.operationId);
                    }
                    catch (ServiceException ex3) {
                        ex3.printStackTrace();
                    }
                }
                return operationResult;
            }
        }
    }

    /**
     * Mode 7 with code 10 returns the VCS class list, mode 4 with code 1 returns the SOID list,
     * and any other mode with code 2 returns AbstractListService items. All other combinations,
     * and a ServiceException, return an empty list rather than null, so the dispatcher's append
     * step adds nothing. For example, mode 4 with code 2 gives an empty list.
     */
    public final ArrayList queryList(final int n) {
        ArrayList list = new ArrayList();
        switch (this.mode) {
            case 7: {
                if (n == 10) {
                    try {
                        final ArrayList vcsClassList = ((CasService)this.target).getVcsClassList(this.info.operationId);
                        list = vcsClassList;
                    }
                    catch (ServiceException ex) {
                        ex.printStackTrace();
                    }
                }
                return list;
            }
            default: {
                if (n == 2) {
                    try {
                        final ArrayList items = ((AbstractListService)this.target).getItems(this.info.operationId);
                        list = items;
                    }
                    catch (ServiceException ex2) {
                        ex2.printStackTrace();
                    }
                }
                return list;
            }
            case 4: {
                if (n == 1) {
                    try {
                        final ArrayList soidList = ((CasService)this.target).getSoidList(this.info.operationId);
                        list = soidList;
                    }
                    catch (ServiceException ex3) {
                        ex3.printStackTrace();
                    }
                }
                return list;
            }
        }
    }

}
