/*
 * Exposes Kotlin coroutine internals as @JvmStatic entry points: the COROUTINE_SUSPENDED marker,
 * continuation interception and a debug probe whose body is empty. The file-level suppression is
 * what lets this code reference the internal CoroutineSingletons and ContinuationImpl types.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.amazon.tv.leanback

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.CoroutineSingletons
import kotlin.coroutines.jvm.internal.ContinuationImpl

object CoroutineSupport {
    object Intrinsics {
        @JvmStatic
        fun getCOROUTINE_SUSPENDED(): Any = CoroutineSingletons.COROUTINE_SUSPENDED

        /**
         * Falls back to the receiver itself when it is not a ContinuationImpl, so the result is
         * never null.
         */
        @JvmStatic
        fun Continuation<Any?>.intercepted(): Continuation<Any?> =
            (this as? ContinuationImpl)?.intercepted() ?: this
    }

    object DebugProbes {
        @JvmStatic
        fun probeCoroutineSuspended(frame: Continuation<*>) {
        }
    }
}
