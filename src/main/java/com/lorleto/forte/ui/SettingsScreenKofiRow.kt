/*
 * Settings row that, when tapped, opens an external web page in whichever app handles a view
 * intent.
 */
package com.lorleto.forte.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Coffee
import androidx.compose.runtime.Composable

@Composable
internal fun KofiRow(context: Context) {
    SettingsRow(
        icon = Icons.Filled.Coffee,
        title = "Ko-fi",
        subtitle = "Support Soniko on Ko-fi",
        value = null,
        onClick = {
            runCatching {
                // If no activity can handle the intent, runCatching swallows the exception, so the
                // tap does nothing and shows no message.
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://ko-fi.com/exampledev")))
            }
        },
    )
}
