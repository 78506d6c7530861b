/*
 * Shows the chip for items[index], selected when it equals the shared libraryKind state.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun LazyItemScope.LibraryKindItem(items: List<String>, index: Int, libraryKind: MutableState<String>) {
    val kind = items[index]
    val selected = libraryKind.value == kind
    // Keyed on kind so the remembered callback is rebuilt if this slot shows a different kind.
    val onSelect = remember(kind) { { libraryKind.value = kind } }
    LibraryKindChip(
        kind,
        selected,
        onSelect
    )
}
