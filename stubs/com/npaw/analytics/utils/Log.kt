// Stand-in for the analytics SDK's analytics log category.
package com.npaw.analytics.utils

import com.npaw.shared.extensions.Log as SharedLog

object Log {
    private val category = SharedLog.Category("analytics")

    val SharedLog.analytics get() = category
}
