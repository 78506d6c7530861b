package com.lorleto.forte

import androidx.test.core.app.ApplicationProvider
import com.lorleto.forte.data.db.ForteDb
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Test fun db() = runBlocking {
        val dao = ForteDb.get(ApplicationProvider.getApplicationContext()).dao()
        dao.createPlaylist(com.lorleto.forte.data.db.PlaylistEntity(name = "a", createdAt = 1))
        assertEquals(1, dao.playlists().first().size)
    }
}
