@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.amazon.tv.leanback

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.CoroutineSingletons
import kotlin.coroutines.jvm.internal.ContinuationImpl

object R {
    object string {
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

    object style {
        @JvmStatic
        fun probeCoroutineSuspended(frame: Continuation<*>) {
        }
    }
}
