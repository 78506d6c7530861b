package com.lorleto.forte.data

import com.lorleto.forte.data.YtAccount.AccountInfo

/** Identity from one probe of the page. Null on failure. */
suspend fun captureIdentityBlockCoroutine(): AccountInfo? =
    runCatching { YtAccount.probePageForIdentity() }.getOrNull()
