/*
 * Renders the sync part of a settings form: a labelled on/off row followed by three full-width
 * text fields. Each control is bound to a caller-owned MutableState: it shows that state's value
 * and writes each change straight back to it, so the class holds no copies of its own. invoke
 * emits its rows as siblings without a container of its own, so their vertical arrangement depends
 * on the layout that calls it.
 */
package ro.dratatix.xlog2

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation

/** sync-related fields of the settings form: the Enabled row with its Switch
 *  and the three text fields below it (pre-shared key, node name, peers) */
internal class SettingsFormRows(
    private val enabledState: MutableState<Boolean>,
    private val secretState: MutableState<String>,
    private val nodeNameState: MutableState<String>,
    private val peersState: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        // Node Settings
        Row(verticalAlignment = Alignment.CenterVertically) {

            // weight(1f) gives the label column all the row width the Switch does not take, which
            // pushes the Switch to the far edge.
            Column(modifier = Modifier.weight(1f)) {
                Text("Enabled", style = MaterialTheme.typography.bodyLarge)
                Text(
                    "Keep the logbook in sync with your other devices",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )

            }
            // Toggling only updates enabledState; the text fields below stay editable whether it
            // is on or off.
            Switch(
                checked = enabledState.value,
                onCheckedChange = { enabledState.value = it }
            )
        }

        // PasswordVisualTransformation masks only what is shown on screen; secretState still
        // stores the plain typed text.
        OutlinedTextField(
            value = secretState.value,
            onValueChange = { secretState.value = it },
            label = { Text("Pre-shared key") },
            modifier = Modifier.fillMaxWidth(),
            visualTransformation = PasswordVisualTransformation(),
            singleLine = true
        )
        OutlinedTextField(
            value = nodeNameState.value,
            onValueChange = { nodeNameState.value = it },
            label = { Text("Node name") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true
        )

        // Unlike the other fields this one is not singleLine, so a long list can wrap. The text is
        // stored exactly as typed and is not split on commas here.
        OutlinedTextField(
            value = peersState.value,
            onValueChange = { peersState.value = it },
            label = { Text("Peers (ip:port, comma separated)") },
            modifier = Modifier.fillMaxWidth()
        )
    }
}
