/*
 * Bundles three unrelated one-argument operations behind a single Function1 class, chosen by kind.
 * Kind 0 formats a number as a two-digit hex byte, kinds 1 to 4 drive an ExoPlayer, and kinds 5 to
 * 10 send a request to a remote service and return the QueryNode built for the given callback. The
 * static instances below fix the kinds in use, and invoke routes each kind to its helper. The
 * argument passed in must match the kind, or the cast in invoke fails. Depending on kind, callers
 * get back a String, Unit or a QueryNode.
 */
package app.pelvotia;

import androidx.media3.exoplayer.ExoPlayer;

import java.util.Arrays;

import app.ipc.AlignedBuffer;
import app.ipc.Callback;
import app.ipc.OperationManager;
import app.ipc.QueryNode;
import app.ipc.ServiceException;
import app.ipc.ServiceStateException;
import app.ipc.ViaccessOrcaService;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class PlayerCommand extends Lambda implements Function1 {
    /**
     * Selects the behaviour in invoke and in both helpers. A kind outside 0 to 10 reaches
     * sendTransaction through invoke's default branch and is handled like kind 10.
     */
    public final int kind;
    public static final PlayerCommand hexFormatter = new PlayerCommand(0);
    public static final PlayerCommand prepareAction = new PlayerCommand(1);
    public static final PlayerCommand pauseAction = new PlayerCommand(2);
    public static final PlayerCommand playAction = new PlayerCommand(3);
    public static final PlayerCommand togglePlayAction = new PlayerCommand(4);
    /** Pauses a player whose stream url could not be had. */
    public static final PlayerCommand notPlaying = new PlayerCommand(2);

    public static final PlayerCommand binderActionA = new PlayerCommand(5);

    public static final PlayerCommand binderActionB = new PlayerCommand(6);

    public static final PlayerCommand binderActionC = new PlayerCommand(7);

    public static final PlayerCommand binderActionD = new PlayerCommand(8);

    public static final PlayerCommand binderActionE = new PlayerCommand(9);

    public static final PlayerCommand binderActionF = new PlayerCommand(10);

    public PlayerCommand(int i) {
        super(1);
        this.kind = i;
    }

    /**
     * Each branch fetches the service singleton and its OperationManager, and builds a QueryNode
     * around the callback with a branch-specific int. It writes that node's operation id as the
     * only int in an AlignedBuffer and sends it under the interface name string with a
     * branch-specific code. The node is returned whether or not the send succeeded. The one
     * exception is error code 603, which becomes a ServiceStateException; other ServiceException
     * codes are swallowed.
     */
    public final QueryNode sendTransaction(Callback callback) {
        try {
            switch (this.kind) {
                case 5:
                    Intrinsics.checkNotNullParameter(callback, "cb");
                    ViaccessOrcaService companion = ViaccessOrcaService.getInstance();
                    OperationManager address = companion.getAddress();
                    // The node is built before sending because its operation id is what gets
                    // written into the request.
                    QueryNode node = new QueryNode(companion, address, callback, 5);
                    int i = node.info.operationId;
                    AlignedBuffer alignedBuffer = new AlignedBuffer();
                    alignedBuffer.writeInt(i);
                    try {
                        companion.send(alignedBuffer, "ITeiViaccessOrcaService", 41);
                    } catch (ServiceException e) {
                        if (e.code == 603) {
                            throw new ServiceStateException(e.getMessage());
                        }
                    }
                    return node;
                case 6:
                    Intrinsics.checkNotNullParameter(callback, "cb");
                    ViaccessOrcaService companion2 = ViaccessOrcaService.getInstance();
                    OperationManager address1 = companion2.getAddress();
                    QueryNode node1 = new QueryNode(companion2, address1, callback, 4);
                    int i1 = node1.info.operationId;
                    AlignedBuffer alignedBuffer1 = new AlignedBuffer();
                    alignedBuffer1.writeInt(i1);
                    try {
                        companion2.send(alignedBuffer1, "ITeiViaccessOrcaService", 3);
                    } catch (ServiceException e1) {
                        if (e1.code == 603) {
                            throw new ServiceStateException(e1.getMessage());
                        }
                    }
                    return node1;
                case 7:
                    Intrinsics.checkNotNullParameter(callback, "cb");
                    ViaccessOrcaService companion3 = ViaccessOrcaService.getInstance();
                    OperationManager address2 = companion3.getAddress();
                    QueryNode node2 = new QueryNode(companion3, address2, callback, 2);
                    int i2 = node2.info.operationId;
                    AlignedBuffer alignedBuffer2 = new AlignedBuffer();
                    alignedBuffer2.writeInt(i2);
                    try {
                        companion3.send(alignedBuffer2, "ITeiViaccessOrcaService", 34);
                    } catch (ServiceException e2) {
                        if (e2.code == 603) {
                            throw new ServiceStateException(e2.getMessage());
                        }
                    }
                    return node2;
                case 8:
                    Intrinsics.checkNotNullParameter(callback, "cb");
                    ViaccessOrcaService companion4 = ViaccessOrcaService.getInstance();
                    OperationManager address3 = companion4.getAddress();
                    QueryNode node3 = new QueryNode(companion4, address3, callback, 3);
                    int i3 = node3.info.operationId;
                    AlignedBuffer alignedBuffer3 = new AlignedBuffer();
                    alignedBuffer3.writeInt(i3);
                    try {
                        companion4.send(alignedBuffer3, "ITeiViaccessOrcaService", 40);
                    } catch (ServiceException e3) {
                        if (e3.code == 603) {
                            throw new ServiceStateException(e3.getMessage());
                        }
                    }
                    return node3;
                case 9:
                    Intrinsics.checkNotNullParameter(callback, "cb");
                    ViaccessOrcaService companion5 = ViaccessOrcaService.getInstance();
                    OperationManager address4 = companion5.getAddress();
                    QueryNode node4 = new QueryNode(companion5, address4, callback, 0);
                    int i4 = node4.info.operationId;
                    AlignedBuffer alignedBuffer4 = new AlignedBuffer();
                    alignedBuffer4.writeInt(i4);
                    try {
                        companion5.send(alignedBuffer4, "ITeiViaccessOrcaService", 25);
                    } catch (ServiceException e4) {
                        if (e4.code == 603) {
                            throw new ServiceStateException(e4.getMessage());
                        }
                    }
                    return node4;
                // Reached by kind 10 and by any kind outside 5 to 9, including 0 to 4 if this
                // method is called directly.
                default:
                    Intrinsics.checkNotNullParameter(callback, "cb");
                    ViaccessOrcaService companion6 = ViaccessOrcaService.getInstance();
                    OperationManager address5 = companion6.getAddress();
                    QueryNode node5 = new QueryNode(companion6, address5, callback, 1);
                    int i5 = node5.info.operationId;
                    AlignedBuffer alignedBuffer5 = new AlignedBuffer();
                    alignedBuffer5.writeInt(i5);
                    try {
                        companion6.send(alignedBuffer5, "ITeiViaccessOrcaService", 29);
                    } catch (ServiceException e5) {
                        if (e5.code == 603) {
                            throw new ServiceStateException(e5.getMessage());
                        }
                    }
                    return node5;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Kind 1 resets to the default position and prepares, 2 pauses, 3 plays, and 4 or any other
     * kind toggles play-when-ready.
     */
    public final void applyPlayerAction(ExoPlayer exoPlayer) {
        switch (this.kind) {
            case 1:
                Intrinsics.checkNotNullParameter(exoPlayer, "it");
                // Seeking first means the player, once prepared again, starts from the default
                // position rather than where it stopped.
                exoPlayer.seekToDefaultPosition();
                exoPlayer.prepare();
                return;
            case 2:
                Intrinsics.checkNotNullParameter(exoPlayer, "it");
                exoPlayer.setPlayWhenReady(false);
                return;
            case 3:
                Intrinsics.checkNotNullParameter(exoPlayer, "it");
                exoPlayer.setPlayWhenReady(true);
                return;
            default:
                Intrinsics.checkNotNullParameter(exoPlayer, "it");
                // The toggle reads play-when-ready, not whether media is actually playing, so a
                // buffering player with the flag set to true gets paused.
                exoPlayer.setPlayWhenReady(!exoPlayer.getPlayWhenReady());
                return;
        }
    }

    /**
     * Returns the formatted String for kind 0, Unit for kinds 1 to 4 and the QueryNode for every
     * other kind.
     */
    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                // The number is narrowed to a byte first, and %02x prints a negative byte as its
                // unsigned value. So 10 gives "0a", 255 becomes byte -1 and prints "ff", and 256
                // becomes 0 and prints "00".
                String format = String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(((Number) obj).byteValue())}, 1));
                Intrinsics.checkNotNullExpressionValue(format, "format(this, *args)");
                return format;
            case 1:
                applyPlayerAction((ExoPlayer) obj);
                return unit;
            case 2:
                applyPlayerAction((ExoPlayer) obj);
                return unit;
            case 3:
                applyPlayerAction((ExoPlayer) obj);
                return unit;
            case 4:
                applyPlayerAction((ExoPlayer) obj);
                return unit;
            case 5:
                return sendTransaction((Callback) obj);
            case 6:
                return sendTransaction((Callback) obj);
            case 7:
                return sendTransaction((Callback) obj);
            case 8:
                return sendTransaction((Callback) obj);
            case 9:
                return sendTransaction((Callback) obj);
            default:
                return sendTransaction((Callback) obj);
        }
    }

    // Rethrows checked exceptions from the service call without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original throwable is thrown as is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...); no value is
        // ever returned. At the call site T is inferred as RuntimeException, which is why no
        // throws clause is needed.
        throw (T) thrown;
    }
}
