/*
 * Renders a radio list of five fixed crossfade lengths and marks the one equal to the stored
 * setting. A tap on a row or on its radio button saves that length through app.settings and then
 * sets pickingCrossfade to false, which is the caller's signal to close the picker. The mark is
 * read from settings.value rather than from a local choice, so it follows whatever the settings
 * State holds.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.ForteSettings

/**
 * Crossfade choices; picking one stores it and closes the picker.
 */
@Composable
internal fun SettingsScreenCrossfadeOptions(
    app: ForteApp,
    pickingCrossfade: MutableState<Boolean>,
    settings: State<ForteSettings>,
) {
    Column {
        // These are the only offered lengths, in seconds, and 0 means no crossfade. A stored value
        // outside this list leaves every button unselected.
        for (seconds in listOf(0, 3, 5, 8, 12)) {
            // The clip comes before clickable so the ripple stays inside the rounded corners. The
            // padding comes after it, so the 6dp still counts as part of the touch area.
            Row(
                Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .clickable {
                        // The value is saved before the picker flag is cleared. The radio button's
                        // onClick repeats this same pair, so either tap has the same effect.
                        app.settings.setCrossfadeSec(seconds)
                        pickingCrossfade.value = false
                    }
                    .padding(vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RadioButton(
                    selected = seconds == settings.value.crossfadeSec,
                    onClick = {
                        app.settings.setCrossfadeSec(seconds)
                        pickingCrossfade.value = false
                    },
                    colors = RadioButtonDefaults.colors(
                        selectedColor = ForteColors.red,
                        unselectedColor = ForteColors.textDim,
                    ),
                )
                // For example, 5 gives "5 seconds" and 0 gives "Off".
                Text(
                    text = if (seconds == 0) "Off" else "$seconds seconds",
                    color = Color.White,
                    fontSize = 14.sp,
                )
            }
        }
    }
}
