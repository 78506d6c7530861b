/*
 * Renders a switch showing the crashReports flag from the settings State; toggling stores the
 * choice and hands the same value to CrashReports with the given context.
 */
package com.lorleto.forte.ui

import android.content.Context
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.CrashReports
import com.lorleto.forte.data.ForteSettings

@Composable
fun CrashReportsRow(
    app: ForteApp,
    context: Context,
    settings: State<ForteSettings>,
) = SettingsSwitchRow(
    Icons.Filled.BugReport,
    "Crash reports",
    "Send anonymous crash reports so bugs get fixed",
    settings.value.crashReports,
    remember(app, context) { { v ->
        app.settings.setCrashReports(v)
        // Runs after the setting is saved, and the lambda is keyed on app and context, so a
        // changed context gives a new callback.
        CrashReports.apply(context, v)
    } },
)
