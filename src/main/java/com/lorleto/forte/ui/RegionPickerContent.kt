/*
 * Shows a modal dialog that lists every entry of Regions.all as a radio row and marks the one
 * matching current as selected. Tapping a row or its radio button reports that region through
 * onPick. The dialog neither stores the choice nor closes itself, so the caller must update
 * current and decide whether to call onClose. Dismissing by tapping outside or pressing back
 * invokes onClose.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lorleto.forte.data.Region
import com.lorleto.forte.data.Regions

@Composable
fun RegionPickerDialog(
    current: Region,
    onPick: (Region) -> Unit,
    onClose: () -> Unit,
) {
    // confirmButton is an empty slot, so the only ways out are a pick that the caller acts on or a
    // dismiss request.
    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = {},
        title = { Text("Region", color = Color.White, fontWeight = FontWeight.Bold) },
        text = {
            Column {
                Text(
                    "Soniko shows the YouTube Music home for your region.",
                    color = ForteColors.textDim,
                    fontSize = 13.sp
                )
                // Keeps the intro text from sitting directly against the first row.
                Spacer(Modifier.height(8.dp))
                // The fixed 340 dp height makes a long region list scroll inside the dialog
                // instead of stretching it, and LazyColumn only composes the rows that are
                // visible.
                LazyColumn(Modifier.height(340.dp)) {
                    // Both the clickable row and the RadioButton call onPick with the same region,
                    // so a tap anywhere on the row gives the same result.
                    items(Regions.all) { region ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(12.dp))
                                .clickable { onPick(region) }
                                .padding(vertical = 4.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Regions are matched by their gl code.
                            RadioButton(
                                selected = region.gl == current.gl,
                                onClick = { onPick(region) },
                                colors = RadioButtonDefaults.colors(
                                    selectedColor = ForteColors.red,
                                    unselectedColor = ForteColors.textDim
                                )
                            )
                            // The label shows name while selection compares gl, so two regions
                            // with the same gl would both appear selected.
                            Text(region.name, color = Color.White, fontSize = 14.sp)
                        }
                    }
                }
            }
        }
    )
}
