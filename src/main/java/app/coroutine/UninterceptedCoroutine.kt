/*
 * Uses the same two-step state machine as InterceptedCoroutine, built on
 * RestrictedContinuationImpl. It is chosen only when the completion's context is
 * EmptyCoroutineContext.
 */
package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl

internal class UninterceptedCoroutine(
    completion: Continuation<Any?>,
    private val block: Function2<Any?, Continuation<Any?>, Any?>,
    private val receiver: Any?
) : RestrictedContinuationImpl(completion) {

    // 0: not started yet, 1: block already invoked
    private var label = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        return when (label) {
            0 -> {
                label = 1
                result.getOrThrow()
                // The block gets this object as its continuation, so if it suspends, its later
                // resume comes back here in state 1.
                block(receiver, this)
            }
            1 -> {
                label = 2
                result.getOrThrow() // rethrow exception if this Result holds failure
            }
            else -> error("This coroutine had already completed")
        }
    }
}
