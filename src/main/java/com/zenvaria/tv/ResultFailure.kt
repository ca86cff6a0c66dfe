@file:JvmName("ResultFailure")

package com.zenvaria.tv

/**
 * The failure a continuation was resumed with, for Java continuations: the call's own failure, or
 * the failure of a [Result] the call returned. Null on success.
 */
@JvmName("of")
fun resultFailure(result: Result<Any?>): Throwable? =
    result.exceptionOrNull() ?: (result.getOrNull() as? Result<*>)?.exceptionOrNull()
