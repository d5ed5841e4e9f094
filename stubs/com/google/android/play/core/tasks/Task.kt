// Stand-in for Play Core's Task (com.google.android.play.core.tasks, no Play services here): an
// already finished result whose listeners run on the main thread.
package com.google.android.play.core.tasks

import android.os.Handler
import android.os.Looper

class Task<ResultT> internal constructor(private val value: ResultT?, private val exception: Exception?) {
    val isSuccessful: Boolean
        get() = exception == null

    /** Throws when the task failed, as Play Core's does. */
    @Suppress("UNCHECKED_CAST")
    val result: ResultT
        get() {
            exception?.let { throw RuntimeException(it) }
            return value as ResultT
        }

    fun addOnCompleteListener(listener: OnCompleteListener<ResultT>): Task<ResultT> {
        Handler(Looper.getMainLooper()).post { listener.onComplete(this) }
        return this
    }
}

fun interface OnCompleteListener<ResultT> {
    fun onComplete(task: Task<ResultT>)
}
