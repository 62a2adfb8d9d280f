/*
 * Turns a suspend function with a receiver into a continuation that can be started without going
 * through an interceptor. Compiled suspend lambdas build their own continuation through create,
 * and any other function is wrapped in one of two state-machine classes, chosen by the
 * completion's context.
 */
package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

public fun <R, T> (suspend R.() -> T).createCoroutineUnintercepted(
    receiver: R,
    completion: Continuation<T>
): Continuation<Unit> {
    val probeCompletion = probeCoroutineCreated(completion)
    return if (this is BaseContinuationImpl)
        create(receiver, probeCompletion)
    else {
        // A plain suspend lambda is wrapped so it can be started and resumed as a continuation
        val context = probeCompletion.context
        // An empty context has no interceptor, so the lighter restricted wrapper is enough. Any
        // other context gets a ContinuationImpl so that intercepted() can find that context's
        // interceptor.
        if (context === EmptyCoroutineContext)
            UninterceptedCoroutine(
                probeCompletion as Continuation<Any?>,
                this as Function2<Any?, Continuation<Any?>, Any?>,
                receiver
            )
        else
            InterceptedCoroutine(
                probeCompletion as Continuation<Any?>,
                context,
                this as Function2<Any?, Continuation<Any?>, Any?>,
                receiver
            )
    }
}

/**
 * Only a ContinuationImpl can dispatch through an interceptor; any other continuation is returned
 * unchanged.
 */
public fun <T> Continuation<T>.intercepted(): Continuation<T> =
    (this as? ContinuationImpl)?.intercepted() ?: this
