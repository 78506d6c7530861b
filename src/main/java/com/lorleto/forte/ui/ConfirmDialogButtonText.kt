/*
 * Renders a dialog button label in the app's red, using the label captured when the object is
 * built.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ConfirmDialogButtonText(private val confirmLabel: String) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text(confirmLabel, color = ForteColors.red)
    }
}
