package com.lorleto.forte.data

import android.webkit.ValueCallback

import kotlinx.coroutines.CancellableContinuation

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
