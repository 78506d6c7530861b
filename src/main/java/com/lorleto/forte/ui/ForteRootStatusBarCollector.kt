/*
 * Collects a boolean flow and drives the system status bars from it. True hides them and false
 * shows them again, each time a value is emitted.
 */
package com.lorleto.forte.ui

import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import kotlinx.coroutines.flow.FlowCollector

internal class ForteRootStatusBarCollector(private val controllerCompat: WindowInsetsControllerCompat) : FlowCollector<Boolean> {
  override suspend fun emit(value: Boolean) = if (value) controllerCompat.hide(WindowInsetsCompat.Type.statusBars())
    else controllerCompat.show(WindowInsetsCompat.Type.statusBars())
}
