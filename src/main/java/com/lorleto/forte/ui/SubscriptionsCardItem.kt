/*
 * Places a full-width Subscriptions card with a person icon in a lazy list, handing it a lambda
 * that calls the caller's callback with the key "subs" and the title "Subscriptions".
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class SubscriptionsCardItem(val onOpenYtLibrary: (String, String) -> Unit) {
    @Composable
    fun LazyItemScope.Content() {
        // The Box padding insets the card 20dp at left and right and 8dp above and below, and
        // fillMaxWidth stretches it across the width left inside that padding.
        Box(Modifier.padding(horizontal = 20.dp, vertical = 8.dp), contentAlignment = Alignment.TopStart) { LibraryCard("Subscriptions", "Artists & channels from your YouTube account", Icons.Filled.Person, Modifier.fillMaxWidth()) { onOpenYtLibrary("subs", "Subscriptions") } }
    }
}
