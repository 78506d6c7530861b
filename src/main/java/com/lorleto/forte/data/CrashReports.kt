package com.lorleto.forte.data

import android.content.Context
import io.sentry.Sentry
import io.sentry.android.core.SentryAndroid

/**
 * Sentry crash reporting — only initialized when a DSN is set and the user has
 * enabled it in Settings.
 */
object CrashReports {

    private const val DSN = "https://examplePublicKey@o0.ingest.sentry.example/0"

    fun initIfEnabled(context: Context, settings: SettingsStore) {
        // Reads the setting once at call time. Later changes go through apply.
        if (settings.settings.value.crashReports) init(context)
    }

    /** Settings toggle hook: enable re-inits Sentry at runtime, disable closes it. */
    fun apply(context: Context, enabled: Boolean) {
        // Failures from Sentry init or close are swallowed so toggling the setting cannot throw.
        runCatching {
            if (enabled) init(context) else Sentry.close()
        }
    }

    private fun init(context: Context) {
        if (DSN.isBlank()) return
        runCatching {
            SentryAndroid.init(context) { options ->
                options.dsn = OutsideHosts.rewrite(DSN)
                options.isEnableUncaughtExceptionHandler = true
                options.isEnableNdk = false
                options.tracesSampleRate = 0.0
                options.isEnableAutoSessionTracking = false
                options.isAttachScreenshot = false
                options.isAttachViewHierarchy = false
            }
        }
    }
}
