/*
 * Draws a sign-out row that runs a fixed teardown sequence for the signed-in account.
 */
package com.lorleto.forte.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.runtime.Composable
import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.YtAccount

/** "Sign out" row — shown only when signed in. */
class SettingsScreenSignOutRow(private val signedIn: Boolean, private val app: ForteApp) {
    @Composable
    operator fun invoke() {
        // signedIn is a plain Boolean captured at construction, not a State, so the row appears or
        // disappears only when a new instance is built.
        if (signedIn) {
            SettingsRow(Icons.AutoMirrored.Filled.Logout, "Sign out", "Soniko keeps working without an account") {
                // The account is signed out and cleared first, then accountVersion is bumped, and
                // refreshYtLiked runs last.
                YtAccount.signOut(); app.settings.clearAccount(); app.accountVersion.value++; app.refreshYtLiked()
            }
        }
    }
}
