// Stand-in for the Calypso player's CMediaPlayer: its listener types.
package com.iwedia.iwp.lib.calypsoplayer

class CMediaPlayer {
    fun interface OnInfoListener { fun onInfo(mp: CMediaPlayer, what: Int) }

    fun interface OnPreparedListener { fun onPrepared() }

    fun interface OnCompletionListener { fun onCompletion() }

    fun interface OnErrorListener { fun onError(message: String?, code: String?) }
}
