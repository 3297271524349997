/*
 * Plays one session by hand on the stub view. Content info is set before the adapter is made, and
 * the view then fires prepared, info, seek, error and completion events while the app's listener
 * prints each info code.
 */
package com.npaw.calypso

import android.net.Uri
import com.iwedia.iwp.lib.calypsoplayer.CMediaPlayer
import com.iwedia.iwp.lib.calypsoplayer.CVideoView
import com.iwedia.iwp.lib.calypsoplayer.TrackInfo

fun main() {
    val view = CVideoView()
    view.setVideoURI(Uri.parse("http://cdn.test/movie.m3u8"))
    view.width = 1280
    view.height = 720
    view.duration = 90500
    view.parameters["V_CURRENT_BITRATE"] = "2500000"
    view.audioTrackList = listOf(TrackInfo("es"))

    val adapter = CalypsoAdapter(view)
    adapter.onInfoListener = CMediaPlayer.OnInfoListener { _, what -> println("app: info $what") }

    view.prepared()
    view.info(101)
    while (!adapter.flags.isJoined.get()) {
        view.currentPosition += 20
        Thread.sleep(20)
    }
    adapter.fireSeekBegin()
    view.info(102)
    view.info(101)
    view.info(102)
    view.error("decoder failed", "E42")
    view.complete()

    adapter.unregisterListeners()
    // Once detached, the view hands 101 straight to the app listener, so no analytics event
    // follows.
    view.info(101)
}
