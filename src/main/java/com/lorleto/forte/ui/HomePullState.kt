/*
 * Observable pull-to-refresh state for the home screen. Only onPull and settle can change it.
 */
package com.lorleto.forte.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class HomePullState {
    var heroShift       by mutableStateOf(0)
        private set
    var forceTick       by mutableStateOf(0)
        private set
    var isRefreshing    by mutableStateOf(false)
        private set

    /**
     * Each pull adds 8 to heroShift and bumps forceTick, so every call changes a value even when
     * refreshing is already true.
     */
    fun onPull() { isRefreshing = true; heroShift += 8; forceTick++ }
    /**
     * Only clears the refreshing flag. heroShift and forceTick keep their accumulated values.
     */
    fun settle() { isRefreshing = false }
}
