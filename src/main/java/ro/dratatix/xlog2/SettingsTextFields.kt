/*
 * Renders the callsign and locator fields, both bound to caller-owned states. Each edit is
 * uppercased before it is stored, and the field shows the stored value, so the user sees capitals
 * at once.
 */
package ro.dratatix.xlog2

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

/** callsign and locator fields of the settings form, both uppercased on change */
internal class SettingsTextFields(
    private val callState: MutableState<String>,
    private val locatorState: MutableState<String>
) {
    /**
     * uppercase() uses a locale-independent mapping, so "ab1cd" is stored as "AB1CD" on every
     * device. The locator's length is not checked here, despite its label.
     */
    @Composable
    operator fun invoke() {
        // callsign: uppercased on every keystroke
        OutlinedTextField(
            value = callState.value,
            onValueChange = {
                callState.value = it.uppercase()
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Call Sign") },
            singleLine = true
        )

        // locator: uppercased on every keystroke
        OutlinedTextField(
            value = locatorState.value,
            onValueChange = {
                locatorState.value = it.uppercase()
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Locator (4 or 6 chars)") },
            singleLine = true
        )
    }
}
