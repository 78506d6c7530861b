/*
 * Shows a settings row with no value text that, when tapped, asks the system to open the community
 * invite link in whatever app handles web links.
 */
package com.lorleto.forte.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Forum
import androidx.compose.runtime.Composable

@Composable
internal fun DiscordRow(context: Context) {
    SettingsRow(
        icon = Icons.Filled.Forum,
        title = "Discord",
        subtitle = "Join the Soniko community",
        value = null,
        onClick = {
            runCatching {
                // runCatching swallows any exception from startActivity, such as no app being able
                // to handle the view intent, so the tap then does nothing.
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://discord.gg/exampleinvite")))
            }
        },
    )
}
