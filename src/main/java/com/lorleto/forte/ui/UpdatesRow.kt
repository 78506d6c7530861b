/*
 * Settings row that runs an update check in the given coroutine scope when tapped. It reports the
 * outcome through two shared states: a status text, which becomes the row's subtitle, and the info
 * for a release that was found.
 */
package com.lorleto.forte.ui

import android.content.Context
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Update
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.lorleto.forte.data.UpdateChecker
import com.lorleto.forte.data.UpdateInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** "Check for updates" — checks on tap and keeps any newer release that was found. */
@Composable
internal fun UpdatesRow(
    scope: CoroutineScope,
    context: Context,
    updateStatus: MutableState<String?>,
    updateInfo: MutableState<UpdateInfo?>,
) {
    // Once any check has set a status, that text replaces the default subtitle.
    SettingsRow(
        Icons.Filled.Update, "Check for updates", updateStatus.value ?: "See if a newer Soniko is out",
        onClick = {
            updateStatus.value = "Checking\u2026"
            scope.launch {
                // updateInfo is only written on Update and is never cleared here, so a later
                // UpToDate or Offline result keeps it.
                when (val r = UpdateChecker.checkNow(context)) {
                    is UpdateChecker.Result.Update -> { updateStatus.value = "Soniko ${r.info.version} is out"; updateInfo.value = r.info }
                    UpdateChecker.Result.UpToDate -> updateStatus.value = "You're on the latest version"
                    UpdateChecker.Result.Offline -> updateStatus.value = "Couldn't check — no connection"
                }
            }
        }
    )
}
