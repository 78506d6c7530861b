package com.lorleto.forte.data

import com.lorleto.forte.data.YtAccount.AccountInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The account's identity, looked up off the main thread. */
suspend fun YtAccount.accountInfo(): AccountInfo? = withContext(Dispatchers.IO) { accountInfoCoroutine() }

/** Live identity, queried fresh on every call. Seats the session scope, tries a page
 *  capture, then falls back to the network endpoints. Only a complete payload
 *  (name + avatar) stops the search; every attempt is summarised in
 *  [YtAccount.lastIdentityCheck]. */
suspend fun CoroutineScope.accountInfoCoroutine(): AccountInfo? {
    if (!YtAccount.isSignedIn()) {
        YtAccount.lastIdentityCheck = "Profile check: signed out"; return null
    }
    val musicCookies = YtAccount.seatCookies(YtAccount.ORIGIN)
    val authCookieName = YtAccount.sapisidEntry(musicCookies)?.first
    YtAccount.lastJarName = when {
        authCookieName == null -> "none"
        // The jar is reported as "music" only when the music origin's own cookies hold the entry;
        // otherwise the auth value counts as coming from the fallback.
        YtAccount.sapisidEntry(YtAccount.cookiesFor(YtAccount.ORIGIN)) != null -> "music"
        else -> "www-fallback"
    }
    val status = "auth ${authCookieName ?: "none"} · jar ${YtAccount.lastJarName}"
    // Must run before any askShape, whose ladder reads the scope's dataSyncId and authUser ("0"
    // when absent).
    YtAccount.ensureSessionScope()
    val notes = mutableListOf<String>()
    fun outcomeOf(info: AccountInfo?): String = when {
        info == null -> "empty"
        info.name != null && info.avatarUrl != null -> "ok"
        info.name != null -> "name only"
        info.avatarUrl != null -> "photo only"
        else -> "handle only"
    }
    fun noteOutcome(label: String, info: AccountInfo?) { notes.add("$label: ${outcomeOf(info)}") }
    // Pulls a three-digit code in parentheses, e.g. "failed (401)" gives "401"; messages without
    // one give null.
    fun httpCode(e: Exception): String? = Regex("\\((\\d{3})\\)").find(e.message ?: "")?.groupValues?.get(1)

    var result: AccountInfo? = null
    fun absorb(info: AccountInfo?) { result = YtAccount.mergeAccountInfo(result, info) }
    fun isComplete(): Boolean = result?.name != null && result?.avatarUrl != null

    // Tries each request shape in turn; only a 401 moves on to the next one.
    fun askShape(label: String, endpoint: String) {
        val ladder = YtAccount.identityShapeLadder(
            YtAccount.sessionScope?.dataSyncId != null, YtAccount.sessionScope?.authUser ?: "0")
        // A skipped 401 is kept as a prefix, so a later success reads "menu: 401>ok".
        var prefix = ""
        for ((i, cfg) in ladder.withIndex()) {
            try {
                val info = YtAccount.parseIdentity(
                    YtAccount.post(endpoint, YtAccount.contextJson(delegated = cfg.first),
                        authUser = cfg.second))
                // The first shape that answers ends the ladder, even if its result is partial.
                notes.add("$label: $prefix${outcomeOf(info)}"); absorb(info); return
            } catch (e: Exception) {
                val code = httpCode(e)
                // A 401 on the last shape is reported, not skipped.
                if (code == "401" && i != ladder.lastIndex) { prefix = "$code>"; continue }
                notes.add("$label: $prefix" + (if (code != null) "HTTP $code" else "failed")); return
            }
        }
    }

    // A page answer only counts when a capture actually happened during the call.
    val capturesBefore = YtAccount.pageCaptureCount
    val pageInfo = runCatching { YtAccount.captureIdentityFromPage() }.getOrNull()
    // A capture that left the count unchanged is ignored, even if it returned something.
    if (YtAccount.pageCaptureCount != capturesBefore) { noteOutcome("page", pageInfo); absorb(pageInfo) }
    if (!isComplete()) askShape("menu", "account/account_menu")
    if (!isComplete()) askShape("list", "account/accounts_list")
    if (!isComplete()) {
        try {
            val info = YtAccount.parseIdentity(YtAccount.accountSwitcher())
            noteOutcome("switcher", info); absorb(info)
        } catch (e: Exception) {
            val code = httpCode(e)
            notes.add("switcher: " + (if (code != null) "HTTP $code" else "failed"))
        }
    }
    // Retry the page once more if nothing captured it yet and the answer is still partial.
    if (!isComplete() && YtAccount.pageCaptureCount == capturesBefore) {
        val info = runCatching { YtAccount.captureIdentityFromPage() }.getOrNull()
        if (YtAccount.pageCaptureCount != capturesBefore) { noteOutcome("page", info); absorb(info) }
    }
    YtAccount.lastIdentityCheck = "Profile check: $status · ${notes.joinToString(" · ")}"
    return result
}
