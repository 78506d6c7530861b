/*
 * Checks the services around playback against the StandIn server: lyrics lookup, artwork upgrades,
 * the update check, download and install hand-off, launch pings and the crash report switch. Tests
 * that reach the server run through io. The crash report test runs on the test thread, since it
 * only toggles Sentry and the stored setting.
 */
package com.lorleto.forte.data

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import io.sentry.Sentry
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Lyrics, artwork search, updates, launch pings and crash reports against the stand-in. */
class ServicesJobsTest : StandInTest() {
    /**
     * A getter, so each use asks ApplicationProvider for the application.
     */
    private val context get() = ApplicationProvider.getApplicationContext<android.app.Application>()
    private fun track(id: String, title: String, artist: String, thumb: String? = null) = Track(id, title, artist, null, 200, thumb)

    @Test fun lyricsSyncedPlainAndMissing() = io {
        val synced = Lyrics.fetchResult(track("nwFjord0001", "Fjord Lights", "Northwind"))!!
        // The synced result holds four timed lines, the first at 8000 ms.
        assertEquals(4, synced.synced!!.size)
        assertEquals("The water holds the evening sky", synced.synced!!.first().text)
        assertEquals(8000L, synced.synced!!.first().timeMs)
        val plain = Lyrics.fetchResult(track("nwPine00002", "Under the Pines", "Northwind"))!!
        assertNull(plain.synced)
        assertTrue(plain.plain.startsWith("Needles on the path"))
        // A track with no lyrics gives null, not an empty result.
        assertNull(Lyrics.fetchResult(track("nwHarbr0004", "Harbour Morning", "Northwind")))
    }

    @Test fun artworkUpgradesFromSearchAndFrameProbe() = io {
        val library = Library(context)
        library.recordPlay(track("cvNeonH0006", "Neon Hearts", "Cassia Vale", "https://i.ytimg.com/vi/cvNeonH0006/hqdefault.jpg"))
        // upgradeHistoryArtwork swaps the recorded video thumbnail in history for one found by
        // search, here a URL on mzstatic.com.
        library.upgradeHistoryArtwork()
        assertTrue(library.historyRows.first().first { it.videoId == "cvNeonH0006" }.thumbUrl!!.contains("mzstatic.com"))
        val video = track("cvGlass0007", "Glass Houses", "Cassia Vale", "https://i.ytimg.com/vi/cvGlass0007/hqdefault.jpg")
        // maxresFrame returns the track with hqdefault swapped for maxresdefault in its thumbnail
        // URL; for nwPine00002 it returns null.
        assertEquals("https://i.ytimg.com/vi/cvGlass0007/maxresdefault.jpg", ArtworkResolver.maxresFrame(video)!!.thumbUrl)
        assertNull(ArtworkResolver.maxresFrame(video.copy(id = "nwPine00002", thumbUrl = "https://i.ytimg.com/vi/nwPine00002/hqdefault.jpg")))
    }

    @Test fun updateFoundDownloadedAndHandedToTheInstaller() = io {
        release(24)
        // release(24) puts "v1.0.24" in the manifest; the reported version has dropped the leading
        // v.
        val info = (UpdateChecker.checkNow(context) as UpdateChecker.Result.Update).info
        assertEquals(24, info.code)
        assertEquals("1.0.24", info.version)
        UpdateInstaller.download(context, info)
        assertEquals(UpdateInstaller.State.Ready, UpdateInstaller.state.value)
        // Without permission to install packages, install returns false and the state becomes
        // NeedsPermission.
        assertFalse(UpdateInstaller.install(context))
        assertEquals(UpdateInstaller.State.NeedsPermission, UpdateInstaller.state.value)
        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
        // Clears earlier started activities, so nextStartedActivity is the installer's intent.
        shadowOf(context).clearNextStartedActivities()
        assertTrue(UpdateInstaller.install(context))
        val intent = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
    }

    @Test fun updateSkippedOrNoneNewer() = io {
        release(24)
        // A skipped code is not offered: check returns null.
        UpdateChecker.skip(context, 24)
        assertNull(UpdateChecker.check(context))
        // Sets the installed version code to 24, equal to the release, so checkNow reports
        // UpToDate.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).longVersionCode = 24
        assertEquals(UpdateChecker.Result.UpToDate, UpdateChecker.checkNow(context))
    }

    @Test fun launchPingCountsTheInstallOnce() = io {
        assertTrue(AppStats.trackLaunch(context))
        assertTrue(AppStats.trackLaunch(context))
        // Two launches send three pings: the first launch an install and a session, the second
        // only a session.
        assertEquals(listOf("install", "session", "session"), standIn.log.map { it.substringAfter("kind=") })
    }

    @Test fun crashReportsFollowTheSetting() {
        assertTrue(Sentry.isEnabled()) // on by default, so the app's start opted in
        CrashReports.apply(context, false)
        assertFalse(Sentry.isEnabled())
        val settings = SettingsStore(context)
        settings.setCrashReports(false)
        // With the stored setting off, initIfEnabled leaves Sentry off.
        CrashReports.initIfEnabled(context, settings)
        assertFalse(Sentry.isEnabled())
        CrashReports.apply(context, true)
        assertTrue(Sentry.isEnabled())
    }
}
