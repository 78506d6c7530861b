/*
 * Fetches the signed-in account's profile, merges it into settings, copies the stored values into
 * the UI state and then refreshes liked songs.
 */
package com.lorleto.forte.ui

import androidx.compose.runtime.MutableState

import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.YtAccount
import com.lorleto.forte.data.accountInfo

/** Refresh the signed-in account's name/handle/avatar locally. */
suspend fun refreshAccount(
    signedIn: Boolean,
    app: ForteApp,
    display: MutableState<Triple<String?, String?, String?>>,
) {
    // When signed out there is no fetch, no state change and no liked refresh.
    if (!signedIn) return
    YtAccount.accountInfo()?.let { app.settings.mergeAccount(it.name, it.handle, it.avatarUrl) }
    // This reads back from settings, not from the fetched info, so a null fetch still shows the
    // previously stored values.
    display.value = Triple(app.settings.accountName(), app.settings.accountHandle(), app.settings.accountAvatar())
    app.refreshYtLiked()
}
