/*
 * Decodes observer messages of type 0 and applies them to registered operation listeners. Fields
 * are read from the end of the AlignedBuffer backwards: a result type, an optional list of
 * entries, flags, type, status, a string and finally the operation id. Each listener whose current
 * info carries that id may first pull a result through its QueryNode accessors, then has its info
 * replaced by the decoded one, and its handler is told about status or type changes. When the new
 * status constant is 2 and a holder is set, the accumulated result is delivered to that holder.
 */
package app.ipc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import app.pelvotia.TaggedPayload;

import enums.ValueEnum;
import messaging.MessageListener;
import tasks.Continuation;

import tv.norvator.htmlapp.dvb.ScanFragment;

public final class ObserverDispatcher extends MessageListener {
    
    /**
     * Holds OperationListener objects, each cast to BaseOperationListener in onMessage; iterating
     * a CopyOnWriteArrayList walks a snapshot, so changes made to the list during the loop, such
     * as by unregister, are not seen by it.
     */
    public CopyOnWriteArrayList listeners;
    
    @Override
    public final void onMessage(final int type, final AlignedBuffer buffer) {

        TaggedPayload taggedPayload;
        final OperationInfo operationInfo;
        Object result;
        // Only message type 0 is handled; every other type returns without consuming anything
        // further from the buffer.
        if (type != 0) {
            return;
        }
        // The read order must mirror the sender's layout in reverse, since each read steps
        // backwards by one aligned slot of 4 or 8 bytes; reordering these calls misaligns every
        // later field.
        final int resultType = buffer.readInt();
        operationInfo = new OperationInfo();
        // Presence flag for an entry list; each entry consumes one string and one int, which moves
        // the read position past the whole list before flags are read.
        if (buffer.readBoolean()) {
            ArrayList<Item> items = new ArrayList<>();
            for (int count = buffer.readInt(), j = 0; j < count; ++j) {
                Item item = new Item();
                buffer.readString();
                buffer.readInt();
                items.add(item);
            }
            Optional.of(items);
        }
        operationInfo.flags = buffer.readInt();
        operationInfo.type = buffer.readInt();
        try {
            // Map the raw status value onto one of the known status constants
            final int statusValue = buffer.readInt();
            // Linear search over the constants returned by ValueEnum.getValues(3) for the one
            // whose getValue equals the raw value; if none matches, the exception is printed and
            // status keeps whatever new OperationInfo gave it.
            final int[] values = ValueEnum.getValues(3);
            int k = 0;
            while (true) {
                if (k >= values.length) {
                    throw new Exception("Unsupported enum value:" + statusValue);
                }
                final int n = values[k];
                if (ValueEnum.getValue(n) == statusValue) {
                    operationInfo.status = n;
                    break;
                }
                ++k;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // This string is read only to step over it, so that the operation id, the last field, can
        // be reached.
        buffer.readString();
        operationInfo.operationId = buffer.readInt();
        for (final OperationListener operationListener : (CopyOnWriteArrayList<OperationListener>) listeners) {
            final BaseOperationListener baseOperationListener = (BaseOperationListener) operationListener;
            // Listeners whose current operation id differs are skipped entirely, including the
            // holder delivery below.
            if (baseOperationListener.info.operationId != operationInfo.operationId) {
                continue;
            }
            // A nonzero result type means a result can be fetched; the listener is cast to
            // QueryNode here, so a matching listener that is not a QueryNode would throw
            // ClassCastException.
            if (resultType != 0) {
                final QueryNode queryNode = (QueryNode) baseOperationListener;
                // Mode picks the accessor: modes 0, 5 and 6 fetch text, modes 4, 7 and any
                // unlisted mode fetch a list, and modes 1, 2 and 3 call one CasService getter only
                // for result types 11, 15 and 16 respectively. For example, mode 2 with result
                // type 15 yields getChipInfo, while mode 2 with type 14 yields null.
                switch (queryNode.mode) {
                    case 6: {
                        result = queryNode.queryText(resultType);
                        break;
                    }
                    case 5: {
                        result = queryNode.queryText(resultType);
                        break;
                    }
                    case 4: {
                        result = queryNode.queryList(resultType);
                        break;
                    }
                    case 3: {
                        result = null;
                        if (resultType == 16) {
                            try {
                                Object systemInfo = ((CasService) queryNode.target).getSystemInfo(queryNode.info.operationId);
                                result = systemInfo;
                            }
                            catch (ServiceException ex2) {
                                ex2.printStackTrace();
                                result = null;
                            }
                            break;
                        }
                        break;
                    }
                    case 7: {
                        result = queryNode.queryList(resultType);
                        break;
                    }
                    case 2: {
                        result = null;
                        if (resultType == 15) {
                            try {
                                Object chipInfo = ((CasService) queryNode.target).getChipInfo(queryNode.info.operationId);
                                result = chipInfo;
                            }
                            catch (ServiceException ex3) {
                                ex3.printStackTrace();
                                result = null;
                            }
                            break;
                        }
                        break;
                    }
                    case 1: {
                        result = null;
                        if (resultType == 11) {
                            try {
                                Object versionInfo = ((CasService) queryNode.target).getVersionInfo(queryNode.info.operationId);
                                result = versionInfo;
                            }
                            catch (ServiceException ex4) {
                                ex4.printStackTrace();
                                result = null;
                            }
                            break;
                        }
                        break;
                    }
                    case 0: {
                        result = queryNode.queryText(resultType);
                        break;
                    }
                    default: {
                        result = queryNode.queryList(resultType);
                        break;
                    }
                }
                // Results accumulate: when both the stored and the new result are lists, the new
                // items are appended, so notifications of [a] then [b] leave [a, b]. Otherwise the
                // new value replaces the stored one, so a null or text result overwrites an
                // earlier list.
                if (baseOperationListener.result == null || !(result instanceof List)) {
                    baseOperationListener.result = result;
                }
                else {
                    ((List) baseOperationListener.result).addAll((List) result);
                }
            }
            if (baseOperationListener.info.operationId == operationInfo.operationId) {
                // The old info is kept so the status and type of the previous notification can be
                // compared against the new ones.
                final OperationInfo info = baseOperationListener.info;
                baseOperationListener.info = operationInfo;
                if (baseOperationListener.handler != null) {
                    // A change to a status matching 2 only unregisters. A change to a status
                    // matching 3 unregisters and then wakes the handler: kind 0 completes its
                    // Continuation with null, and any other kind finishes the scan.
                    if (operationInfo.status != info.status) {
                        if (ValueEnum.matches(operationInfo.status, 2)) {
                            baseOperationListener.unregister();
                        }
                        else if (ValueEnum.matches(baseOperationListener.info.status, 3)) {
                            baseOperationListener.unregister();
                            taggedPayload = (TaggedPayload) baseOperationListener.handler;
                            switch (taggedPayload.kind) {
                                default: {
                                    ((ScanFragment) taggedPayload.payload).finishScan();
                                    break;
                                }
                                case 0: {
                                    ((Continuation) taggedPayload.payload).complete(null);
                                    break;
                                }
                            }
                        }
                    }
                    // A changed type is forwarded to the ScanFragment handler for non-zero kinds;
                    // kind 0 ignores type changes.
                    if (baseOperationListener.info.type != info.type) {
                        taggedPayload = (TaggedPayload) baseOperationListener.handler;
                        switch (taggedPayload.kind) {
                            default: {
                                ScanFragment.updateHandler((ScanFragment) taggedPayload.payload, null, baseOperationListener.info.type);
                                break;
                            }
                            case 0: {
                                break;
                            }
                        }
                    }
                }
            }
            // Final delivery happens only when the new status constant equals 2, compared directly
            // rather than through ValueEnum.matches, and only if a holder exists.
            if (operationInfo.status != 2) {
                continue;
            }
            if (baseOperationListener.holder == null) {
                continue;
            }
            result = baseOperationListener.result;
            taggedPayload = (TaggedPayload) baseOperationListener.holder;
            // Kind 0 completes the Continuation with the accumulated result. Other kinds pass the
            // list to ScanFragment with the value 100 and finish the scan. Any exception raised in
            // that branch is caught and discarded, so the loop moves on to the next listener.
            switch (taggedPayload.kind) {
                default: {
                    final List list2 = (List) result;
                    Objects.toString(list2);
                    try {
                        ScanFragment.updateHandler((ScanFragment) taggedPayload.payload, list2, 100);
                        if (list2 != null) {
                            final ArrayList list3 = new ArrayList<>();
                            final Iterator iterator = list2.iterator();
                            while (iterator.hasNext()) {
                                list3.add(iterator.next());
                            }
                            list3.size();
                        }
                        ((ScanFragment) taggedPayload.payload).finishScan();
                        throw null;
                    }
                    catch (Exception ex5) {
                        ex5.toString();
                    }
                    continue;
                }
                case 0: {
                    ((Continuation) taggedPayload.payload).complete(result);
                    continue;
                }
            }
        }
    }
}
