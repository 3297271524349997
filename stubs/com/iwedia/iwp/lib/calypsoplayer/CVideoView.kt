// Stand-in for the Calypso player's view: hands events to its slots; plays nothing.
package com.iwedia.iwp.lib.calypsoplayer

import android.net.Uri
import android.os.Handler

class TrackInfo(val language: String?)

open class CVideoView {
    private var mUri: Uri? = null
    private val mediaPlayer = CMediaPlayer()
    private var infoListener: CMediaPlayer.OnInfoListener? = null
    private var preparedListener: CMediaPlayer.OnPreparedListener? = null
    private var completionListener: CMediaPlayer.OnCompletionListener? = null
    private var errorListener: CMediaPlayer.OnErrorListener? = null
    val parameters = mutableMapOf<String, String>()
    var audioTrackList = listOf<TrackInfo?>()
    var width = 0
    var height = 0
    var duration = 0
    var currentPosition = 0
    var rate = 1.0
    val handler: Handler? = null

    fun setVideoURI(uri: Uri?) { mUri = uri }
    fun getParameter(key: String) = parameters[key]
    fun setOnInfoListener(listener: CMediaPlayer.OnInfoListener?) { infoListener = listener }
    fun setOnPreparedListener(listener: CMediaPlayer.OnPreparedListener?) { preparedListener = listener }
    fun setOnCompletionListener(listener: CMediaPlayer.OnCompletionListener?) { completionListener = listener }
    fun setOnErrorListener(listener: CMediaPlayer.OnErrorListener?) { errorListener = listener }

    fun info(what: Int) = infoListener?.onInfo(mediaPlayer, what)
    fun prepared() = preparedListener?.onPrepared()
    fun complete() = completionListener?.onCompletion()
    fun error(message: String?, code: String?) = errorListener?.onError(message, code)
}
