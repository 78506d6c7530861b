package com.lorleto.forte.data

import okhttp3.Interceptor

/**
 * The one setting that points every outside host at this machine: the JVM system property
 * `forte.hosts` (e.g. `http://127.0.0.1:8089`). Set, `https://HOST/path?q` becomes
 * `<forte.hosts>/HOST/path?q`; unset, the real hosts stand.
 */
object OutsideHosts {
    private val base: String? get() = System.getProperty("forte.hosts")?.trimEnd('/')?.ifBlank { null }

    /** [url] re-pointed at `forte.hosts`; only `https://` URLs are moved. A DSN's key (`key@`) stays before the host. */
    fun rewrite(url: String): String {
        val base = base
        if (base == null || !url.startsWith("https://")) return url
        val rest = url.removePrefix("https://")
        val key = rest.substringBefore('/').substringBefore('@', "")
        return if (key.isEmpty()) "$base/$rest" else base.replaceFirst("://", "://$key@") + "/" + rest.substringAfter('@')
    }

    /** Re-points every request of the OkHttp client it is added to. */
    val interceptor = Interceptor { chain ->
        val request = chain.request()
        val url = rewrite(request.url.toString())
        chain.proceed(if (url == request.url.toString()) request else request.newBuilder().url(url).build())
    }
}
