package com.lorleto.forte.ui

import android.content.Context
import com.lorleto.forte.data.UpdateInfo
import com.lorleto.forte.data.UpdateInstaller

/**
 * Downloads [info]'s APK and, only if the download left the installer in
 * [UpdateInstaller.State.Ready], hands it to the system installer.
 *
 * After a successful handoff to the system installer, the shared state is reset and
 * [onDismiss] is called so the caller can close its own UI.
 */
suspend fun installUpdate(context: Context, info: UpdateInfo, onDismiss: () -> Unit) {
    UpdateInstaller.download(context, info)
    // The state is read after download returns, so any state other than Ready skips install, and
    // && keeps install from running then.
    if (UpdateInstaller.state.value == UpdateInstaller.State.Ready && UpdateInstaller.install(context)) {
        UpdateInstaller.reset()
        onDismiss()
    }
}
