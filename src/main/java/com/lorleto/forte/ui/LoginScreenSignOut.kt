/*
 * Ends the YtAccount session, clears the saved account and the on-screen account state, then
 * reloads the sign-in page.
 */
package com.lorleto.forte.ui

import android.webkit.WebView
import androidx.compose.runtime.MutableState
import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.OutsideHosts
import com.lorleto.forte.data.YtAccount

internal fun loginScreenSignOut(
    app: ForteApp,
    accountState: MutableState<YtAccount.AccountInfo?>,
    webViewState: MutableState<WebView?>,
) {
    YtAccount.signOut()
    app.settings.clearAccount()
    accountState.value = null
    // Does nothing when no WebView is held.
    webViewState.value?.loadUrl(OutsideHosts.rewrite(SIGN_IN_URL))
}
