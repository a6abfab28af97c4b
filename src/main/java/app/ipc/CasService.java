/*
 * Read-back queries of a CAS service, each keyed by an operation id. The list queries return raw
 * ArrayLists, so callers must cast their elements. The info queries declare the broader
 * ServiceException rather than the state and failure exceptions.
 */
package app.ipc;

import java.util.ArrayList;

/**
 * The CAS service queries that finished operations are read back with.
 */
public interface CasService {
    String getOperationResult(int id) throws ServiceStateException, ServiceFailureException;

    ArrayList getSoidList(int id) throws ServiceStateException, ServiceFailureException;

    ArrayList getVcsClassList(int id) throws ServiceStateException, ServiceFailureException;

    Token getSystemInfo(int id) throws ServiceException;

    Marker getChipInfo(int id) throws ServiceException;

    Placeholder getVersionInfo(int id) throws ServiceException;
}
