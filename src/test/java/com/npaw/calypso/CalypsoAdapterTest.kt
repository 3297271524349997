/*
 * Checks CalypsoAdapter by firing stub view events and app calls, then reading the app listeners
 * it wraps and the analytics lines printed to a captured stdout. JUnit builds a fresh view and
 * adapter for each test, and within a test the order of calls sets the flags that decide which
 * event comes next.
 */
package com.npaw.calypso

import android.net.Uri
import com.iwedia.iwp.lib.calypsoplayer.CMediaPlayer
import com.iwedia.iwp.lib.calypsoplayer.CVideoView
import com.iwedia.iwp.lib.calypsoplayer.TrackInfo
import com.npaw.analytics.video.player.VideoAdapter
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import org.junit.*
import org.junit.Assert.*

class CalypsoAdapterTest {
    private val out = ByteArrayOutputStream()
    private val stdout = System.out
    private val view = CVideoView()
    private val adapter = CalypsoAdapter(view)
    private val calls = mutableListOf<Any>()

    // Every analytics line goes to out, and autoflush keeps it current for the polling loop below.
    @Before
    fun capture() = System.setOut(PrintStream(out, true))

    @After
    fun restore() = System.setOut(stdout)

    // Event names come from lines like "D/analytics: join {playhead=...}". An event with no params
    // still prints "{}", so "stop {}" gives stop.
    private fun events() = Regex("analytics: (\\w+) \\{").findAll(out.toString()).map { it.groupValues[1] }.toList()

    @Test
    fun infoCodesDriveTheViewAndReachTheApp() {
        adapter.onInfoListener = CMediaPlayer.OnInfoListener { _, what -> calls += what }
        view.info(101)
        view.info(102)
        adapter.fireSeekBegin()
        listOf(101, 102, 3).forEach(view::info)
        assertEquals(listOf(101, 102, 101, 102, 3), calls)
        // Before join, 101 gives start and 102 gives join. Inside a seek they give bufferBegin and
        // bufferEnd, and 3 ends the seek.
        assertEquals(listOf("start", "join", "seekBegin", "bufferBegin", "bufferEnd", "seekEnd"), events())
    }

    @Test
    fun withoutAutoStartTheAppStartsTheView() {
        adapter.autoStart = false
        view.info(101)
        assertFalse(adapter.flags.isStarted.get())
        adapter.fireStart()
        view.info(102)
        // After the app's own fireStart, 102 adds no join here.
        assertEquals(listOf("start"), events())
    }

    @Test
    fun preparedCompletionAndErrorAreReportedAndHandedOn() {
        adapter.onPreparedListener = CMediaPlayer.OnPreparedListener { calls += "prepared" }
        adapter.onErrorListener = CMediaPlayer.OnErrorListener { message, code -> calls += "$message $code" }
        adapter.onCompletionListener = CMediaPlayer.OnCompletionListener { calls += "completion" }
        view.prepared()
        adapter.fireStart()
        view.error("decoder failed", "E42")
        view.complete()
        assertEquals(listOf("prepared", "decoder failed E42", "completion"), calls)
        assertTrue(out.toString().contains("error {message=decoder failed, code=E42}"))
        // Prepared adds no event, and completion is reported as stop.
        assertEquals(listOf("start", "error", "stop"), events())
    }

    @Test
    fun joinFiresOnceWhenThePlayheadMovesAndNeverDuringAnAdBreak() {
        // The ad break flag starts set, so no join may fire until the loop drops the video adapter
        // at playhead 400.
        adapter.videoAdapter = VideoAdapter().apply { flagsState?.isAdBreakStarted = true }
        val deadline = System.currentTimeMillis() + 10_000
        fun play(views: Int) {
            adapter.fireStart()
            // split gives the number of occurrences plus one, so play(n) polls until n "Detected"
            // lines have been printed or the shared 10 s deadline passes.
            while (out.toString().split("Detected").size <= views && System.currentTimeMillis() < deadline) {
                view.currentPosition += 20
                Thread.sleep(10)
                if (view.currentPosition == 400) adapter.videoAdapter = null
            }
        }
        play(1)
        assertTrue(view.currentPosition > 400)
        view.complete()
        view.currentPosition = 0
        play(2)
        // With no ad break, the second view joins before 400. Complete reset the flags, so join
        // fires again.
        assertTrue(view.currentPosition < 400)
        assertEquals(listOf("start", "join", "stop", "start", "join"), events())
    }

    @Test
    fun startReportsTheContentInfo() {
        view.setVideoURI(Uri.parse("http://cdn.test/a.m3u8"))
        view.width = 1280
        view.height = 720
        view.duration = 90500
        view.parameters["V_CURRENT_BITRATE"] = "2500000"
        view.audioTrackList = listOf(TrackInfo("es"), TrackInfo("en"))
        adapter.live = true
        adapter.fireStart()
        val start = out.toString()
        // A duration of 90500 prints as 90.5, and a bitrate of 2500000 renders as 2.5Mbps, which
        // is one decimal of bitrate/1e6.
        assertTrue(start.contains("resource=http://cdn.test/a.m3u8, duration=90.5, live=true, rendition=1280x720@2.5Mbps"))
        assertTrue(start.contains("bitrate=2500000, playrate=1.0") && start.contains("contentLanguage=es}"))
    }

    @Test
    fun resourceIsCachedUntilANewStartAndReadAgainAfterANullRead() {
        assertNull(adapter.getResource())
        view.setVideoURI(Uri.parse("a"))
        assertEquals("a", adapter.getResource())
        view.setVideoURI(Uri.parse("b"))
        // The first non-null read is kept, so a new URI is not seen until the next start.
        assertEquals("a", adapter.getResource())
        adapter.fireStart()
        assertEquals("b", adapter.getResource())
    }

    @Test
    fun missingValuesGiveNullAndNonNumericBitrateThrows() {
        assertNull(adapter.getDuration())
        assertNull(adapter.getLanguage())
        view.audioTrackList = listOf(null)
        assertNull(adapter.getLanguage())
        view.parameters["V_CURRENT_BITRATE"] = ""
        assertNull(adapter.getBitrate())
        view.parameters["V_CURRENT_BITRATE"] = "fast"
        // An empty bitrate gives null, but other non-numeric text throws.
        assertThrows(NumberFormatException::class.java) { adapter.getBitrate() }
    }

    @Test
    fun detachHandsEachSlotBackToTheAppListener() {
        adapter.onInfoListener = CMediaPlayer.OnInfoListener { _, what -> calls += what }
        adapter.fireStart()
        adapter.unregisterListeners()
        view.info(102)
        view.complete()
        // After detach, only the app listener gets 102, and complete reports no stop.
        assertEquals(listOf(102), calls)
        assertEquals(listOf("start"), events())
    }
}
