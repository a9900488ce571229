/*
 * Each builder method stores one block in a plain field and returns the same object, so chaining
 * replaces rather than adds: only the last block of each kind runs. The worker writes nothing
 * back; it posts the outcome to the main looper, where those fields are read.
 */
package com.dormevo.camera.cute.interest.util

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

/**
 * Runs a task on a worker thread; its callbacks run on the main thread, onCompleted last.
 */
class Future<T> private constructor() {

    private var success: ((T) -> Unit)? = null
    private var failure: ((Throwable) -> Unit)? = null
    private var completed: (() -> Unit)? = null

    fun onSuccess(block: (T) -> Unit): Future<T> {
        success = block
        return this
    }

    fun onFailure(block: (Throwable) -> Unit): Future<T> {
        failure = block
        return this
    }

    fun onCompleted(block: () -> Unit): Future<T> {
        completed = block
        return this
    }

    companion object {
        /**
         * A cached pool starts threads as needed and reuses idle ones, so tasks never wait behind
         * each other.
         */
        private val executor = Executors.newCachedThreadPool()

        /**
         * The outcome is posted to the main looper, so callbacks chained right after this call
         * are in place when it arrives.
         */
        fun <T> runAsync(task: () -> T): Future<T> {
            val future = Future<T>()
            // Built on the main looper explicitly, so runAsync may be called from any thread.
            val main = Handler(Looper.getMainLooper())
            executor.execute {
                try {
                    val result = task()
                    main.post {
                        future.success?.invoke(result)
                        future.completed?.invoke()
                    }
                } catch (e: Throwable) {
                    main.post {
                        future.failure?.invoke(e)
                        future.completed?.invoke()
                    }
                }
            }
            return future
        }
    }
}
