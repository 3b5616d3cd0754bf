/*
 * Top-bar action buttons for the log list: four icons navigate to the named routes sync, audio,
 * paddle and settings, and the menu icon opens a dropdown. The dropdown's open flag lives in the
 * caller's MutableState, so the menu button, the dismiss handler and both menu items all read or
 * write the same flag. Each menu item closes the menu and then starts either the import or the
 * export launcher supplied by the caller.
 */
package ro.dratatix.xlog2

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavHostController

@Composable
internal fun LogListTopBarActions(
    nav: NavHostController,
    members: State<Int>,
    menuOpen: MutableState<Boolean>,
    importLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    exportLauncher: ManagedActivityResultLauncher<String, Uri?>
) {
    IconButton(onClick = { nav.navigate("sync") }) {
        // The badge only appears when the peer count is above zero; otherwise the bare sync icon
        // is shown.
        BadgedBox(badge = {
            if (members.value > 0) Badge { Text("${members.value}") }
        }) {
            // The content description always includes the peer count, so screen readers hear it
            // even when the badge is hidden.
            Icon(
                Icons.Default.Sync,
                contentDescription = "Sync (${members.value} peers)"
            )
        }
    }
    IconButton(onClick = { nav.navigate("audio") }) {
        Icon(Icons.Default.GraphicEq, contentDescription = "Audio")
    }
    IconButton(onClick = { nav.navigate("paddle") }) {
        Icon(Icons.Default.MusicNote, contentDescription = "Paddle")
    }
    IconButton(onClick = { nav.navigate("settings") }) {
        Icon(Icons.Default.Settings, contentDescription = "Settings")
    }
    IconButton(onClick = { menuOpen.value = true }) {
        Icon(Icons.Default.Menu, contentDescription = "Menu")
    }
    DropdownMenu(expanded = menuOpen.value, onDismissRequest = { menuOpen.value = false }) {
        DropdownMenuItem(text = { Text(stringResource(R.string.menu_import_adif)) }, onClick = {
            menuOpen.value = false
            importLauncher.launch(arrayOf("*/*"))
        })
        // The string passed here is the export launcher's input, a suggested file name for the
        // exported log.
        DropdownMenuItem(text = { Text(stringResource(R.string.menu_export_adif)) }, onClick = {
            menuOpen.value = false
            exportLauncher.launch("xlog2-export.adi")
        })
    }
}
