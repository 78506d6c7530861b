/*
 * Deletes one term from the stored recents, then reloads the list from settings into the shared
 * state so the screen updates.
 */
package com.lorleto.forte.ui

import androidx.compose.runtime.MutableState
import com.lorleto.forte.ForteApp

internal class RemoveRecentClick(
    private val app: ForteApp,
    private val recent: String,
    private val recents: MutableState<List<String>>
) : () -> Unit {

    override fun invoke() {
        app.settings.removeRecent(recent); recents.value = app.settings.recents()
    }
}
