package com.lorleto.forte.ui

import android.content.ClipboardManager
import android.content.Intent
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import android.os.Looper
import android.view.Display
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import com.lorleto.forte.ForteApp
import com.lorleto.forte.MainActivity
import com.lorleto.forte.data.RegionState
import com.lorleto.forte.data.StandInTest
import com.lorleto.forte.data.Track
import com.lorleto.forte.data.UpdateChecker
import com.lorleto.forte.data.UpdateInstaller
import com.lorleto.forte.data.YtAccount
import com.lorleto.forte.playback.PacedAudioTrack
import com.lorleto.forte.playback.bound
import io.sentry.Sentry
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.ShadowDisplayManager
import org.robolectric.annotation.GraphicsMode

/** Issues 9, 14 and 15: Settings and its pages, backup, updates, sign-in / sign-out, account and stats, from the app's start. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1200dp", shadows = [PacedAudioTrack::class]) // every page's rows clear of the dock
class SettingsScreensTest : StandInTest() {
    /**
     * Order 1 nests this rule inside any rule of lower order, so such rules are set up before the
     * activity launches and torn down after it closes.
     */
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()
    /**
     * Read from ForteApp.instance on each use instead of being kept in a field.
     */
    private val app get() = ForteApp.instance
    private val fjord = Track("nwFjord0001", "Fjord Lights", "Northwind", null, 240, null)

    /**
     * Polls for up to 30 s until at least one node matches; on timeout waitUntil throws, and that
     * fails the test.
     */
    private fun waitFor(matcher: SemanticsMatcher) =
        rule.waitUntil(30_000) { rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Matches text anywhere inside a node, for rows whose text also holds counts or other words.
     */
    private fun waitForText(text: String) = waitFor(hasText(text, substring = true))
    /**
     * Needs an exact text match; when several nodes carry that text, the first one found is
     * clicked.
     */
    private fun tap(text: String) { waitFor(hasText(text)); rule.onAllNodes(hasText(text)).onFirst().performClick() }
    /**
     * Same as tap, but finds the node by its content description, for icon buttons that have no
     * text.
     */
    private fun tapIcon(description: String) {
        waitFor(hasContentDescription(description)); rule.onAllNodes(hasContentDescription(description)).onFirst().performClick()
    }
    /**
     * "Your data" is a row of the Settings page, so seeing it shows that the Account icon led
     * there.
     */
    private fun openSettings() { tapIcon("Account"); waitForText("Your data") }

    /**
     * Each setting is changed through the UI, then checked where it takes effect: the region code,
     * the player, a download, Sentry, the window's display mode and the player screen.
     */
    @Test fun settingsPagesReachWhatReadsThem() {
        // RegionState.current outlives this test, so the starting value is kept here and put back
        // at the end.
        val region = RegionState.current
        openSettings()
        tap("Region"); tap("Canada")
        assertEquals("CA", RegionState.current.gl)
        tap("Playback"); tap("Skip silence"); tap("Crossfade"); tap("5 seconds"); tap("On mobile data"); tap("Low")
        val s = app.settings.settings.value
        assertTrue(s.skipSilence); assertEquals(5, s.crossfadeSec); assertEquals("LOW", s.mobileQuality?.name)
        app.player.playQueue(listOf(fjord), 0, "Settings")
        // The player applies skip silence through main-looper work, so the looper is idled on
        // every poll until the flag shows up.
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); app.player.player.skipSilenceEnabled }
        tapIcon("Back"); tap("Downloads"); tap("Wi-Fi only downloads")
        app.downloads.start(fjord)
        // With Wi-Fi only on, the test expects the download to be held and its state to carry this
        // message instead of progress.
        assertEquals("Waiting for Wi-Fi", app.downloads.states.value[fjord.id]?.error)
        tapIcon("Back"); tap("Your data"); tap("Crash reports")
        assertFalse(Sentry.isEnabled())
        // Gives the display a 60 Hz mode (id 1) and a 120 Hz mode (id 2) at the same size, so
        // turning on High refresh rate must choose id 2.
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY, Display.Mode(1, 1080, 2400, 60f), Display.Mode(2, 1080, 2400, 120f))
        tapIcon("Back"); tap("Appearance"); tap("High refresh rate"); tap("Hide song status")
        rule.waitUntil(5_000) { rule.activity.window.attributes.preferredDisplayModeId == 2 } // the 120 Hz mode
        tap("Fjord Lights") // the mini player opens the player, without its "Playing from" line
        waitForText("Up next")
        assertTrue(rule.onAllNodes(hasText("Playing from Settings")).fetchSemanticsNodes().isEmpty())
        RegionState.current = region
    }

    @Test fun playbackPageSetsSpeedOutputAndEqualizer() {
        shadowOf(app.getSystemService(AudioManager::class.java)).setOutputDevices(
            listOf(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP).build()))
        // single() throws unless exactly one output is listed, which ties the name to the
        // Bluetooth A2DP device set just above.
        val bluetooth = app.player.audioOutputs().single().name
        app.player.playQueue(listOf(fjord), 0, "Settings")
        openSettings(); tap("Playback")
        tap("Playback speed"); tap("1.5x")
        assertEquals(1.5f, app.player.player.playbackParameters.speed)
        tap("Audio output"); tap(bluetooth)
        waitForText(bluetooth) // the row shows the output PlaybackState names
        assertEquals(bluetooth, app.player.state.value.outputName)
        tap("Equalizer"); tap("Bass boost"); tap("50%") // Robolectric's equalizer lists no presets
        rule.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idle()
            // BassBoost strength runs from 0 to 1000, so the 50% choice should come out as 500.
            // The session-id check ties the effects to the player's current audio session.
            bound<Int>("sessionId") == app.player.player.audioSessionId && bound<Equalizer>("equalizer").enabled &&
                bound<BassBoost>("bassBoost").roundedStrength.toInt() == 500
        }
    }

    @Test fun backupCopiesTheLibraryAndRestoresIt() {
        // A playlist named "Backup test" holding fjord is created before the backup, so the backup
        // text must contain that name.
        runBlocking { app.library.toggleFavorite(fjord, false); app.library.addToPlaylist(app.library.createPlaylist("Backup test"), fjord) }
        openSettings(); tap("Your data"); tap("Back up library")
        waitForText("Library backup copied")
        val clip = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        assertTrue(clip.contains("Backup test"))
        // Changes the favourite after the backup, so the restore has something to undo.
        runBlocking { app.library.toggleFavorite(fjord, true) }
        tap("Restore backup")
        waitForText("Backup restored")
        assertTrue(runBlocking { app.library.favorites.first() }.any { it.id == fjord.id })
        // Two playlists with this name shows that the restore adds the backed-up playlist beside
        // the existing one instead of replacing it.
        assertEquals(2, runBlocking { app.library.playlists.first() }.count { it.name == "Backup test" })
    }

    @Test fun updatesRowFindsDownloadsAndInstallsOrSaysNoneNewer() {
        openSettings(); tap("About"); tap("Check for updates")
        waitForText("You're on the latest version")
        release(24)
        tap("Check for updates")
        waitForText("Soniko 1.0.24 is out")
        tap("Update")
        waitForText("Allow installs") // downloaded; the install permission is asked for first
        // The first tap on Allow installs only asks for permission; granting it in the shadow
        // package manager lets the second tap go on to install.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        tap("Allow installs")
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Soniko 1.0.24")).fetchSemanticsNodes().isEmpty() } // the dialog closes
        assertEquals(UpdateInstaller.State.Idle, UpdateInstaller.state.value)
        // Drains every activity the app has started until nextStartedActivity gives null, then
        // looks for the APK install intent.
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }
            .any { it.action == Intent.ACTION_VIEW && it.type == "application/vnd.android.package-archive" })
    }

    @Test fun launchCheckOffersANewerReleaseUntilSkipped() {
        rule.waitUntil(10_000) { synchronized(standIn) { standIn.log.any { it.startsWith("update") } } } // 1.0.23: nothing newer
        release(24)
        // Recreating the activity runs the launch check again, this time against the newer
        // release.
        rule.activityRule.scenario.recreate()
        waitForText("Soniko 1.0.24"); tap("Skip")
        // Removing the stored time of the last check stands for a day having passed, so the next
        // check is not held back by it.
        app.getSharedPreferences("forte_update", 0).edit().remove("last_check_ms").commit() // a day later
        // Even with the check allowed to run, the skipped release is expected to give null instead
        // of being offered again.
        assertEquals(null, io { UpdateChecker.check(app) })
    }

    /**
     * The sign-out row is tried in three places: the Settings row, the login screen and the
     * account sheet. Each time the account must be gone afterwards.
     */
    @Test fun signInThroughLoginShowsTheAccountAndSignOutFromThreePlaces() {
        openSettings(); tap("Sign in with Google")
        waitFor(hasText("Sign in"))
        signInAndWaitForTheApp()
        tap("Ada Listener") // the account row, back on Settings
        waitForText("@adalistener"); waitForText("Liked songs")
        tap("Your playlists"); waitForText("Rainy days") // a library card opens the account's list
        tapIcon("Back")
        tapIcon("Back"); tap("Sign out")                      // 1: the settings row
        waitForText("Sign in with Google")
        assertFalse(YtAccount.isSignedIn())
        // signIn() is used here without waiting for the app, so the login screen is still the one
        // showing when Sign out is tapped.
        signIn(); tap("Sign in with Google"); tap("Sign out")  // 2: the login screen
        assertFalse(YtAccount.isSignedIn())
        signInAndWaitForTheApp()
        tapIcon("Back"); tapIcon("Account"); tap("Sign out")  // 3: the account sheet
        assertFalse(YtAccount.isSignedIn())
        assertEquals(null, app.settings.accountName())
    }

    /** The browser's part (the account's cookies in the jar); the app reads the identity and moves on. */
    private fun signInAndWaitForTheApp() {
        // The account version before signing in; the app has taken in the new identity once the
        // version rises above it.
        val version = app.accountVersion.value
        signIn()
        // The page probe waits 15 s of main-looper time before the network shapes answer.
        rule.waitUntil(60_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); app.accountVersion.value > version }
        assertEquals("Ada Listener", app.settings.accountName())
    }

    @Test fun statsFromRecordedPlays() {
        // The database is one per process: other tests' plays may be in it too.
        val song = Track("stTest00001", "Stats Song", "Stats Quartet", null, 150, null)
        runBlocking { repeat(12) { app.library.recordPlay(song) } }
        val plays = runBlocking { app.library.historyRows.first() }
        openSettings(); tap("Your data"); tap("Your stats")
        // The expected line is computed from every history row. For example, if the history held
        // only these 12 plays at 150 s each, it would read "30 minutes listened · 12 plays",
        // because 1800 / 60 is 30 in integer division.
        waitForText("${plays.sumOf { it.durationSec } / 60} minutes listened · ${plays.size} plays")
        waitForText("Stats Quartet"); waitForText("Stats Song · Stats Quartet"); waitForText("12 plays")
    }
}
