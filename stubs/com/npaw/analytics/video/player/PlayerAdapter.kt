// Stand-in for the analytics SDK's PlayerAdapter: prints each event it would send.
package com.npaw.analytics.video.player

import com.npaw.analytics.utils.Log.analytics
import com.npaw.shared.core.params.Param
import com.npaw.shared.extensions.Log
import java.util.concurrent.atomic.AtomicBoolean

class Flags {
    val isStarted = AtomicBoolean()
    val isJoined = AtomicBoolean()
    val isBuffering = AtomicBoolean()
    val isSeeking = AtomicBoolean()
    var isAdBreakStarted = false
}

class VideoAdapter(val flagsState: Flags? = Flags())

abstract class PlayerAdapter<T>(val player: T?) {
    var flags = Flags()
        private set
    var videoAdapter: VideoAdapter? = null

    open fun registerListeners() {}

    open fun unregisterListeners() {}

    abstract fun isLive(): Boolean
    abstract fun getResource(): String?
    abstract fun getRendition(): String?
    abstract fun getBitrate(): Long?
    abstract fun getPlayerName(): String?
    abstract fun getDuration(): Double?
    abstract fun getPlayhead(): Double?
    open fun getPlayRate(): Double? = 1.0
    abstract fun getPlayerVersion(): String?
    abstract fun getAdapterVersion(): String?

    open fun fireStart(params: Map<String, String>? = null) = fireStart(params, false)

    open fun fireStart(params: Map<String, String>?, forceInit: Boolean?) {
        if (flags.isStarted.getAndSet(true)) return
        val tagged = javaClass.methods.mapNotNull { method ->
            method.getAnnotation(Param::class.java)?.let { it.key to method.invoke(this) }
        }
        report("start", mapOf(
            "resource" to getResource(), "duration" to getDuration(), "live" to isLive(),
            "rendition" to getRendition(), "bitrate" to getBitrate(), "playrate" to getPlayRate(),
            "player" to getPlayerName(), "playerVersion" to getPlayerVersion(),
            "adapterVersion" to getAdapterVersion()
        ) + tagged + params.orEmpty())
    }

    fun fireJoin() {
        if (flags.isStarted.get() && !flags.isJoined.getAndSet(true)) report("join", mapOf("playhead" to getPlayhead()))
    }

    fun fireBufferBegin() = begin(flags.isBuffering, "bufferBegin")

    fun fireBufferEnd() = end(flags.isBuffering, "bufferEnd")

    fun fireSeekBegin() = begin(flags.isSeeking, "seekBegin")

    fun fireSeekEnd() = end(flags.isSeeking, "seekEnd")

    fun fireStop() {
        if (!flags.isStarted.get()) return
        report("stop")
        flags = Flags()
    }

    fun fireError(message: String?, code: String?) = report("error", mapOf("message" to message, "code" to code))

    private fun begin(state: AtomicBoolean, event: String) {
        if (flags.isJoined.get() && !state.getAndSet(true)) report(event)
    }

    private fun end(state: AtomicBoolean, event: String) {
        if (state.getAndSet(false)) report(event)
    }

    private fun report(event: String, params: Map<String, Any?> = emptyMap()) = Log.analytics.debug("$event $params")
}
