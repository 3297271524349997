// Stand-in for the analytics SDK's StringUtil.
package com.npaw.core.util

import java.util.Locale

object StringUtil {
    fun rendition(height: Long, width: Long, bitrate: Double): String? {
        val size = if (width > 0 && height > 0) "${width}x$height" else null
        val rate = if (bitrate > 0) "%.1fMbps".format(Locale.ROOT, bitrate / 1e6) else null
        return listOfNotNull(size, rate).joinToString("@").ifEmpty { null }
    }
}
