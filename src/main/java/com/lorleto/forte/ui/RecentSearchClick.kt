/*
 * Reruns a recent search: it sets the view model's query, submits it, and then reloads the shown
 * recents from settings.
 */
package com.lorleto.forte.ui

import androidx.compose.runtime.MutableState
import com.lorleto.forte.ForteApp

internal class RecentSearchClick(
    private val vm: SearchViewModel,
    private val recent: String,
    private val app: ForteApp,
    private val recents: MutableState<List<String>>
) : () -> Unit {

    override fun invoke() {
        vm.query = recent
        vm.submit(recent)
        recents.value = app.settings.recents()
    }
}
