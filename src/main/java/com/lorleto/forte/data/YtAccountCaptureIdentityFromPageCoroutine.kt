package com.lorleto.forte.data

import com.lorleto.forte.data.YtAccount.AccountInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Capture one identity snapshot from an in-app WebView page load, run on the main
 *  thread. Null on failure; re-callable. */
suspend fun YtAccount.captureIdentityFromPage(): AccountInfo? =
    withContext(Dispatchers.Main) { captureIdentityBlockCoroutine() }
