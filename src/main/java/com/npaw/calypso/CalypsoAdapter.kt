/*
 * Connects a CVideoView player to the analytics PlayerAdapter base, turning the player's info,
 * prepare, completion and error callbacks into fire* events while passing each callback on to the
 * app listener held in the matching public field. Join comes either from info code 102 when
 * autoStart is on, or from a polling timer started by the one-argument fireStart that fires join
 * once the playhead passes its first sample. Listeners are set in init and given back to the app's
 * own listeners on unregister. Resource, bitrate, rendition, duration and playhead are read from
 * the player on demand; the resource is cached until reset.
 */
package com.npaw.calypso

import android.net.Uri
import com.iwedia.iwp.lib.calypsoplayer.CMediaPlayer
import com.iwedia.iwp.lib.calypsoplayer.CVideoView
import com.npaw.analytics.utils.Log.analytics
import com.npaw.analytics.video.player.PlayerAdapter
import com.npaw.core.util.StringUtil
import com.npaw.core.util.Timer
import com.npaw.core.util.thread.TaskUtil
import com.npaw.shared.core.params.Param
import com.npaw.shared.extensions.Log

open class CalypsoAdapter(player: CVideoView?) : PlayerAdapter<CVideoView>(player) {

    var onInfoListener: CMediaPlayer.OnInfoListener? = null
    var onErrorListener: CMediaPlayer.OnErrorListener? = null
    var onPreparedListener: CMediaPlayer.OnPreparedListener? = null
    var onCompletionListener: CMediaPlayer.OnCompletionListener? = null
    /**
     * When true, info codes 101 and 102 also fire start and join directly, alongside the timer.
     */
    var autoStart: Boolean = true
    /**
     * Null means no sample taken yet; it is cleared each time the timer is recreated.
     */
    private var startPlayhead: Double? = null
    private var joinTimer: Timer? = null
    var live = false

    private var lastResource: String? = null

    init {
        registerListeners()
    }

    override fun fireStart(params: Map<String, String>?, forceInit: Boolean?) {
        // Clearing the cached resource first lets the new view read the player's current source
        // instead of the previous one.
        reset()
        super.fireStart(params, forceInit)
    }

    private fun startJoinTimer() {
        // Destroying the old timer keeps a single poller running.
        joinTimer?.destroy()
        startPlayhead = null
        joinTimer = Timer(object : Timer.TimerEventListener {
            override fun onTimerEvent(delta: Long) {
                onJoin()
            }

            fun onJoin() {
                // If there is an adv playing, ignore everything
                if (videoAdapter?.flagsState?.isAdBreakStarted == true) {
                    return
                }
                if( startPlayhead == null){     // Store the initial playhead on the first call
                    startPlayhead = getPlayhead()
                    return
                }
                val start = startPlayhead
                val currentPlayhead = getPlayhead()
                // Example: first sample 0.0, a later tick reads 0.02, so 0.02 > 0.0 joins.
                if (start != null && currentPlayhead != null) {
                    // Join once the playhead has advanced past the initial one
                    if (currentPlayhead > start) {
                        joinAndStopTimer()
                    }
                }
            }
        }, 20L)
        joinTimer?.start()
    }

    private fun joinAndStopTimer() {
        // The timer stops even when the join is skipped, so it never fires join twice.
        if (flags.isStarted.get() && !flags.isJoined.get()) {
            fireJoin()
                Log.analytics.debug("Detected join time at playhead: ${getPlayhead()}")
        }
        joinTimer?.stop()
    }

    override fun fireStart(params: Map<String, String>?) {
        super.fireStart(params)
        startJoinTimer()
    }




    override fun isLive(): Boolean {
        return live
    }

    override fun registerListeners() {
        super.registerListeners()
        // The app's listener runs first; 101 opens a buffer, 102 closes buffer and seek.
        player?.setOnInfoListener { cMediaPlayer, what ->
            onInfoListener?.onInfo(cMediaPlayer,what)
            when (what) {
                102 -> {
                    fireBufferEnd()
                    fireSeekEnd()
                    if(autoStart){
                        fireJoin()
                    }

                }
                101 -> {
                   fireBufferBegin()
                    if(autoStart){
                        fireStart()
                    }

                }

            }
            Log.analytics.debug("onInfoListener $what")
        }
        player?.setOnPreparedListener {
            Log.analytics.debug("onPreparedListener")
            onPreparedListener?.onPrepared()
        }
        player?.setOnCompletionListener {
            fireStop()
            Log.analytics.debug("onCompletionListener")
            onCompletionListener?.onCompletion()
        }
        // The error is reported before the app's listener sees it.
        player?.setOnErrorListener { message, code ->
            fireError(message, code)
            Log.analytics.debug("onErrorListener: $message y $code")
            onErrorListener?.onError(message, code)
        }
    }

    override fun unregisterListeners() {
        joinTimer?.destroy()
        joinTimer = null

        // Each slot goes back to the app's listener, or is cleared when none is set.
        player?.setOnPreparedListener(onPreparedListener)
        player?.setOnInfoListener(onInfoListener)
        player?.setOnCompletionListener(onCompletionListener)
        player?.setOnErrorListener(onErrorListener)
        super.unregisterListeners()
    }

    @Param(key = "contentLanguage", priority = 9)
    fun getLanguage(): String? {
        // Only the first audio track is used; an empty list or a null first entry yields null.
        val track = player?.audioTrackList
        if (track != null && track.isNotEmpty()) {
            val trackInfo = track[0]
            if (trackInfo != null) {
                return trackInfo.language
            }
        }
        return null
    }

    override fun getResource(): String? {
        // A found value skips reflection; a null result is retried on each call.
        if (lastResource != null) return lastResource
        try {
            val currentPlayer = player ?: return null
            // The player keeps its source in a private field
            val uri = currentPlayer.javaClass.getDeclaredField("mUri").apply {
                isAccessible = true
            }.get(currentPlayer)
            lastResource = if(uri is Uri){
                uri.toString()
            } else {
                null
            }
        } catch (err: Exception) {
            Log.analytics.verbose("Failed to get resource err: $err")
        }
        return lastResource
    }

    fun reset(){
        lastResource = null
    }
    override fun getRendition(): String? {
        // Missing size or bitrate is passed as zero.
        return StringUtil.rendition(
            player?.height?.toLong() ?: 0L,
            player?.width?.toLong() ?: 0L,
            getBitrate()?.toDouble() ?: 0.0
        )
    }

    override fun getBitrate(): Long? {
        // An empty parameter string is treated as unknown.
        return player?.getParameter("V_CURRENT_BITRATE")?.ifEmpty { null }?.toLong()
    }

    override fun getPlayerName(): String? {
        return "iWedia"
    }

    override fun getDuration(): Double? {
        return player?.let {
            // Milliseconds to seconds, e.g. 90500 gives 90.5; zero or negative gives null.
            val duration = it.duration / 1000.0
            if (duration > 0) duration else null
        }
    }

    override fun getPlayhead(): Double? {
        // Read on the player's handler thread through runSyncIn; position in milliseconds becomes
        // seconds.
        return TaskUtil.runSyncIn(player?.handler) { player?.let { it.currentPosition / 1000.0 } }
    }

    override fun getPlayRate(): Double? {
        // Falls back to the base rate when the player or its rate is null.
        return player?.rate ?: super.getPlayRate()
    }

    override fun getPlayerVersion(): String? {
        return getPlayerName() + "-2.0.0(rc2_5-example_es-26)-2.36"
    }

    override fun getAdapterVersion(): String = "7.3.9"
}
