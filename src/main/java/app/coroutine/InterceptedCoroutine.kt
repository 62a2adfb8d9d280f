/*
 * Runs a plain suspend function as a ContinuationImpl bound to a non-empty context, so it can be
 * intercepted. The first resume invokes the block, and the second passes the block's eventual
 * value or failure on to the completion.
 */
package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class InterceptedCoroutine(
    completion: Continuation<Any?>,
    context: CoroutineContext,
    private val block: Function2<Any?, Continuation<Any?>, Any?>,
    private val receiver: Any?
) : ContinuationImpl(completion, context) {

    // 0: not started yet, 1: block already invoked
    private var label = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        return when (label) {
            0 -> {
                label = 1
                // A failure passed to the first resume is thrown here, before the block ever runs.
                result.getOrThrow()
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
