/*
 * Shows a single account settings row whose title, subtitle and click handler depend on signedIn,
 * with names read from a Triple the caller holds in MutableState.
 */
package com.lorleto.forte.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun AccountRow(
    signedIn: Boolean,
    onOpenAccount: () -> Unit,
    onOpenLogin: () -> Unit,
    accountDisplay: MutableState<Triple<String?, String?, String?>>,
) {
    // When signed in, a null first item falls back to "YouTube account"; a non-null second is
    // joined ahead of the fixed text with " · ", so "x" gives "x · Liked songs, playlists and
    // history", while null leaves only the fixed text.
    if (signedIn) {
        SettingsRow(
            Icons.Filled.Person,
            accountDisplay.value.first ?: "YouTube account",
            listOfNotNull(accountDisplay.value.second, "Liked songs, playlists and history")
                .joinToString(" · "),
            null,
            onClick = onOpenAccount,
        )
    } else {
        SettingsRow(
            Icons.Filled.Person,
            "Sign in with Google",
            "Optional — brings your liked songs, playlists and history into Library",
            null,
            onClick = onOpenLogin,
        )
    }
}
