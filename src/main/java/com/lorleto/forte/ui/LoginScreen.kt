package com.lorleto.forte.ui

import android.annotation.SuppressLint
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.OutsideHosts
import com.lorleto.forte.data.YtAccount
import com.lorleto.forte.data.accountInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Google sign-in in a WebView. Once the page has left the session cookies, the account's identity
 * is read and stored and [onLoggedIn] is called. Signed in already, the account shows above the
 * page with a way to sign out.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun LoginScreen(onLoggedIn: () -> Unit, onBack: () -> Unit) {
    val app = ForteApp.instance
    val accountState = remember {
        mutableStateOf(YtAccount.AccountInfo(app.settings.accountName(), app.settings.accountHandle(), app.settings.accountAvatar())
            .takeIf { YtAccount.isSignedIn() })
    }
    val webViewState = remember { mutableStateOf<WebView?>(null) }
    LaunchedEffect(Unit) {
        // Waits for a sign-in made on the page (a signed-in account waits for its sign-out first).
        while (accountState.value != null || !YtAccount.isSignedIn()) delay(500)
        val info = runCatching { YtAccount.accountInfo() }.onFailure(ProbePageIdentityErrorHandler).getOrNull()
        app.settings.setAccount(info?.name, info?.handle, info?.avatarUrl)
        accountState.value = info
        app.refreshYtLiked()
        // Navigation belongs on the main thread, wherever the identity read resumed.
        withContext(Dispatchers.Main) { onLoggedIn() }
    }
    Column(Modifier.fillMaxSize()) {
        BackHeader("Sign in", onBack)
        accountState.value?.let { account ->
            Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("Signed in as ${account.name ?: account.handle ?: "your Google account"}", Modifier.weight(1f), ForteColors.text)
                TextButton(onClick = { loginScreenSignOut(app, accountState, webViewState); app.accountVersion.value++; app.refreshYtLiked() }) {
                    Text("Sign out")
                }
            }
        }
        AndroidView(
            factory = { context ->
                WebView(context).apply {
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    webViewClient = WebViewClient()
                    loadUrl(OutsideHosts.rewrite(SIGN_IN_URL))
                    webViewState.value = this
                }
            },
            modifier = Modifier.fillMaxWidth().weight(1f),
        )
    }
}

/** Google's sign-in page, continuing to YouTube Music. */
internal const val SIGN_IN_URL =
    "https://accounts.google.com/ServiceLogin?service=youtube&uilel=3&passive=true&continue=https://music.youtube.com/"
