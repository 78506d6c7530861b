package com.lorleto.forte.ui

import androidx.compose.runtime.MutableState

// Switches the library to the given kind.
internal class LibraryKindClick(
    private val kind: String,
    private val libraryKind: MutableState<String>,
) : () -> Unit {

    override operator fun invoke() {
        // Setting the state makes everything that reads the kind recompose.
        libraryKind.value = kind
    }
}
