/*
 * Checks that SettingsStore writes survive into a new store built on the same context, and that
 * setting a region also makes it RegionState.current. It also checks how the recent-search list is
 * trimmed, deduplicated, ordered and capped.
 */
package com.lorleto.forte.data

import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsStoreTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    /**
     * RegionState.current is global, so it is put back after each test.
     */
    @After fun restoreRegion() { RegionState.current = Regions.DEFAULT }

    @Test fun settingsPersistAndRegionBecomesCurrent() {
        val store = SettingsStore(context)
        store.setSkipSilence(true)
        store.setDownloadQuality(AudioQuality.LOW)
        store.setEq(true, 3, 40)
        store.setRegion(Regions.byGl("de"))
        val again = SettingsStore(context).settings.value
        assertTrue(again.skipSilence && again.eqEnabled)
        assertEquals(AudioQuality.LOW, again.downloadQuality)
        assertEquals(40, again.bassBoost)
        assertEquals("DE", again.regionGl)
        assertEquals("Germany", RegionState.current.name)
    }

    @Test fun recentsDedupeNewestFirstAndCap() {
        val store = SettingsStore(context)
        // "  ROCK " is trimmed and matches "rock" without regard to case; the newest spelling
        // replaces the old one and moves to the front.
        for (q in listOf("jazz", "rock", "  ROCK ")) store.addRecent(q)
        assertEquals(listOf("ROCK", "jazz"), store.recents())
        store.removeRecent("jazz")
        assertEquals(listOf("ROCK"), store.recents())
        (1..10).forEach { store.addRecent("q$it") }
        // One entry left plus ten added makes eleven, capped to the newest eight.
        assertEquals(8, store.recents().size)
        store.clearRecents()
        assertEquals(emptyList<String>(), store.recents())
    }
}
