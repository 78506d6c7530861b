/*
 * Renders the body of an account sheet: a header with the avatar or an initial, the handle, the
 * display name and an optional identity note, followed by three tappable rows. Each row comes from
 * accountCardRow, which is given a title, an icon, a divider flag and a click action. Every action
 * first sets accountSheetOpen to false. Settings and the account row then navigate through
 * navController, and Sign out calls the account and app routines in a fixed sequence.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.YtAccount

/**
 * The three MutableState values belong to the caller; this function only reads accountCardName and
 * accountIdentityNote, and writes only accountSheetOpen.
 */
@Composable
internal fun AccountSheetContent(
    navController: NavHostController,
    app: ForteApp,
    avatarUrl: String?,
    name: String,
    handle: String?,
    accountCardName: MutableState<String?>,
    accountIdentityNote: MutableState<String?>,
    accountSheetOpen: MutableState<Boolean>,
) {
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start
        ) {
            // The end padding comes before clip and background, so the 12dp gap sits outside the
            // 48dp circle and is not painted.
            Box(
                modifier = Modifier.padding(end = 12.dp).clip(CircleShape).background(ForteColors.surfaceHi)
                    .size(48.dp), contentAlignment = Alignment.Center
            ) {
                // isNullOrBlank treats null, an empty string and whitespace the same way, so any
                // of these falls back to the initial.
                if (!avatarUrl.isNullOrBlank()) {
                    AsyncImage(
                        model = avatarUrl, contentDescription = "Your account",
                        modifier = Modifier.fillMaxSize().clip(CircleShape)
                    )
                } else {
                    // The initial is taken after trimming, so "  ada" shows "A"; a blank name has
                    // no first character and shows "?".
                    Text(
                        name.trim().firstOrNull()?.toString()?.uppercase() ?: "?",
                        color = Color.White, fontSize = 19.sp, fontWeight = FontWeight.Bold
                    )
                }
            }
            // weight(1f) gives this column the width left beside the avatar, so long texts are cut
            // with an ellipsis instead of pushing the row wider.
            Column(modifier = Modifier.weight(1f)) {
                // A null or blank handle shows "No channel".
                Text(
                    handle?.takeIf { it.isNotBlank() } ?: "No channel",
                    color = ForteColors.textDim, fontSize = 12.sp, overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Text(
                    name, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis, maxLines = 1
                )
                // The identity note is shown only when there is no avatar or no card name.
                if (avatarUrl.isNullOrBlank() || accountCardName.value == null) {
                    // Nothing is drawn when the note is null; otherwise it may wrap to two lines.
                    accountIdentityNote.value?.let { note ->
                        Text(
                            note, color = ForteColors.textDim, fontSize = 11.sp,
                            overflow = TextOverflow.Ellipsis, maxLines = 2
                        )
                    }
                }
            }
        }
        Spacer(Modifier.height(8.dp))
        // Settings is the first row and has no divider; each later row draws its own divider above
        // itself.
        accountCardRow(
            title = "Settings", icon = Icons.Filled.Settings, withDivider = false,
            onClick = {
                accountSheetOpen.value = false
                navController.navigate("settings")
            })
        accountCardRow(
            title = "Your account & library", icon = Icons.Filled.Person, withDivider = true,
            onClick = {
                accountSheetOpen.value = false
                navController.navigate("account")
            })
        // Sign out closes the sheet, calls YtAccount.signOut, clears the account from settings,
        // increments app.accountVersion and then calls refreshYtLiked, in that order.
        accountCardRow(title = "Sign out", icon = Icons.AutoMirrored.Filled.Logout, withDivider = true, onClick = {
            accountSheetOpen.value = false
            YtAccount.signOut()
            app.settings.clearAccount()
            app.accountVersion.value++
            app.refreshYtLiked()
        })
    }
}

@Composable
private fun accountCardRow(title: String, icon: ImageVector, withDivider: Boolean, onClick: () -> Unit) {
    if (withDivider) {
        // The 48dp start inset equals the row's 12dp padding plus the 24dp icon plus the 12dp
        // spacer, so the divider lines up with the title text.
        Box(
            modifier = Modifier.fillMaxWidth().padding(start = 48.dp, end = 12.dp).height(1.dp)
                .background(ForteColors.border.copy(alpha = 0.6f))
        )
    }
    // clickable comes before padding, so the whole 56dp-high, full-width row, padding included,
    // reacts to taps.
    Row(
        modifier = Modifier.fillMaxWidth().height(56.dp).clickable(onClick = onClick).padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start
    ) {
        Icon(imageVector = icon, contentDescription = title, modifier = Modifier.size(24.dp), tint = Color.White)
        Spacer(Modifier.width(12.dp))
        Text(
            text = title, modifier = Modifier.weight(1f), color = Color.White, fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}
