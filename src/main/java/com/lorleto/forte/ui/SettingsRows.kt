/*
 * Provides the shared settings row layout: SettingsRow and SettingsSwitchRow both pass an icon, a
 * title, a subtitle, a click action and end content to SettingsRowLayout. qualityLabel turns an
 * AudioQuality into the name shown in settings.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.lorleto.forte.data.AudioQuality

/** A settings row that opens something; [value], when given, shows the current choice at its end. */
@Composable
fun SettingsRow(icon: ImageVector, title: String, subtitle: String, value: String? = null, onClick: () -> Unit) =
    SettingsRowLayout(icon, title, subtitle, onClick) {
        // With no value, the end of the row stays empty.
        if (value != null) Text(value, color = ForteColors.textDim, style = ForteType.rowSub)
    }

/** A settings row with a switch; tapping anywhere on the row flips it. */
@Composable
fun SettingsSwitchRow(icon: ImageVector, title: String, subtitle: String, checked: Boolean, onChange: (Boolean) -> Unit) =
    SettingsRowLayout(icon, title, subtitle, { onChange(!checked) }) { Switch(checked, onChange) }

/**
 * Lays out one row: the icon, the title and subtitle in a column that fills the free width, and
 * then the caller's end content.
 */
@Composable
private fun SettingsRowLayout(icon: ImageVector, title: String, subtitle: String, onClick: () -> Unit, end: @Composable () -> Unit) {
    // clickable comes before padding, so the padding is part of the touch area.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 20.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description; the title next to it says what the row is.
        Icon(icon, null, tint = Color.White)
        // weight(1f) gives the text all the width the icon and the end content leave, which pushes
        // the end content to the far right.
        Column(Modifier.weight(1f).padding(horizontal = 16.dp)) {
            Text(title, color = Color.White, style = ForteType.rowTitle)
            Text(subtitle, color = ForteColors.textDim, style = ForteType.rowSub)
        }
        end()
    }
}

/** A quality's name as settings show it: HIGH gives "High". */
fun qualityLabel(quality: AudioQuality): String = quality.name.lowercase().replaceFirstChar { it.uppercase() }
