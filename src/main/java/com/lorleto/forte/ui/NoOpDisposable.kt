/*
 * Disposable effect result whose dispose does nothing.
 */
package com.lorleto.forte.ui

import androidx.compose.runtime.DisposableEffectResult

private class NoOpDisposable : DisposableEffectResult { override fun dispose(): Unit = Unit }
