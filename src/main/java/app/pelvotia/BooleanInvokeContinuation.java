/*
 * Suspend lambda that, once launched in a coroutine scope, calls the captured one-argument block
 * with the captured flag boxed as a Boolean. invoke builds a fresh copy through create with the
 * given continuation and runs its body at once. The block therefore runs on the launching thread
 * without suspending.
 */
package app.pelvotia;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

// Coroutine body that passes the captured flag to the callback.
public final class BooleanInvokeContinuation extends SuspendLambda implements Function2<Object, Object, Object> {

    public final Function1 block;
    public final boolean flag;

    public BooleanInvokeContinuation(Function1 block, boolean flag, Continuation completion) {
        super(2, completion);
        this.block = block;
        this.flag = flag;
    }

    public final Object invoke(Object scope, Object continuation) {
        BooleanInvokeContinuation created = (BooleanInvokeContinuation) create((CoroutineScope) scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        created.invokeSuspend(unit);
        return unit;
    }

    public final Continuation create(Object value, Continuation continuation) {
        return new BooleanInvokeContinuation(this.block, this.flag, continuation);
    }

    public final Object invokeSuspend(Object source) {
        // A failed result handed in is rethrown before the block is called.
        ResultKt.throwOnFailure(source);
        Boolean isFlagValid = this.flag;
        this.block.invoke(isFlagValid);
        return Unit.INSTANCE;
    }
}
