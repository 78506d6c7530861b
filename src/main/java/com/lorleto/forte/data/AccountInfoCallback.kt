package com.lorleto.forte.data

import android.webkit.ValueCallback
import android.webkit.WebView
import android.webkit.WebViewClient
import com.lorleto.forte.ForteApp

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

import org.json.JSONArray
import org.json.JSONObject

private class AccountInfoCallback(private val cont: CancellableContinuation<YtAccount.AccountInfo?>) : ValueCallback<String> {
    override fun onReceiveValue(s: String?) {
        // The script result can arrive after cancellation, and resuming then is skipped.
        if (!cont.isActive) return
        val info = with(YtAccount) {
            runCatching {
                // Wrapping in brackets decodes the JSON-encoded string the script returns. A null
                // or non-object result fails here and yields null info.
                val json = JSONArray("[${s ?: "null"}]").optString(0).let { JSONObject(it) }
                if (json.optBoolean("loggedIn")) {
                    // Capture the session identity so subsequent calls route to the
                    // picked account rather than slot 0.
                    val pageId = json.optString("pageId").ifBlank { null }
                    // Defaults to account slot "0" when absent.
                    val authUser = json.optString("authUser").ifBlank { null } ?: "0"
                    sessionScope = YtAccount.SessionScope(
                        authUser = authUser,
                        // pageId first; fall back to the normalized dataSyncId.
                        dataSyncId = pageId ?: normalizeDataSyncId(
                            json.optString("dataSyncId").ifBlank { null }),
                        pageId = pageId,
                        clientVersion = sessionScope?.clientVersion,
                    )
                    // Remember which session cookie this scope belongs to.
                    scopeStamp = sapisidOf(sessionCookies())
                    scopeSettled = true
                }
                val name = json.optString("name").ifBlank { null }
                val handle = json.optString("handle").ifBlank { null }
                val avatar = json.optString("avatarUrl").ifBlank { null }.biggerAvatar()
                // Null when name, handle and avatar are all blank.
                YtAccount.AccountInfo(name, handle, avatar).takeIf { it.name != null || it.handle != null || it.avatarUrl != null }
            }.getOrNull()
        }
        cont.resume(info) { }
    }
}

/** The page script's answer: sign-in state, session ids and the header avatar. */
private const val IDENTITY_SCRIPT = "(function(){var c=window.ytcfg;var g=function(k){return c&&c.get?c.get(k):null};" +
    "var img=document.querySelector('ytmusic-settings-button img');" +
    "return JSON.stringify({loggedIn:!!g('LOGGED_IN'),pageId:g('DELEGATED_SESSION_ID'),authUser:String(g('SESSION_INDEX')||'')," +
    "dataSyncId:g('DATASYNC_ID'),avatarUrl:img?img.src:null})})()"

/** Loads music.youtube.com in a WebView (main thread) and reads the identity off the page; throws when it doesn't answer in 15 s. */
suspend fun YtAccount.probePageForIdentity(): YtAccount.AccountInfo? {
    val web = WebView(ForteApp.instance)
    val info = try {
        withTimeout(15_000) {
            suspendCancellableCoroutine { cont ->
                web.settings.javaScriptEnabled = true
                web.webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView, url: String?) =
                        view.evaluateJavascript(IDENTITY_SCRIPT, AccountInfoCallback(cont))
                }
                web.loadUrl(OutsideHosts.rewrite("$ORIGIN/"))
            }
        }
    } finally {
        web.destroy()
    }
    pageCaptureCount++
    return info
}
