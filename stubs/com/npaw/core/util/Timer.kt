// Stand-in for the analytics SDK's Timer, on a daemon thread.
package com.npaw.core.util

import kotlin.concurrent.thread

class Timer(private val listener: TimerEventListener, private val interval: Long) {
    interface TimerEventListener { fun onTimerEvent(delta: Long) }

    @Volatile
    private var thread: Thread? = null

    fun start() {
        thread(start = false, isDaemon = true) {
            var last = System.currentTimeMillis()
            while (runCatching { Thread.sleep(interval) }.isSuccess && thread === Thread.currentThread()) {
                val now = System.currentTimeMillis()
                listener.onTimerEvent(now - last)
                last = now
            }
        }.also { thread = it }.start()
    }

    fun stop() {
        thread = null
    }

    fun destroy() = stop()
}
