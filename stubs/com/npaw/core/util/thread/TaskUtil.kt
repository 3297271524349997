// Stand-in for the analytics SDK's TaskUtil.
package com.npaw.core.util.thread

import android.os.Handler
import java.util.concurrent.FutureTask

object TaskUtil {
    fun <T> runSyncIn(handler: Handler?, block: () -> T): T =
        if (handler == null || handler.looper.thread === Thread.currentThread()) block()
        else FutureTask(block).also { handler.post(it) }.get()
}
