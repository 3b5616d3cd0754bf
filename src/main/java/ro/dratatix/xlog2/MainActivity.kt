/*
 * Hosts the Compose screens of the logbook app and the application object that owns the shared
 * settings, log and sync node. Screens reach these through the global app. Settings fields write
 * themselves back to preferences after each composition, and QSO edits and deletes go through the
 * view model's merge. The paddle screen turns the stored pitch and speed into a sidetone buffer
 * for each key press.
 */
package ro.dratatix.xlog2

import android.app.Application
import android.content.SharedPreferences
import android.media.*
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts.*
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import java.io.File
import kotlin.concurrent.thread
import kotlin.math.sin

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { MaterialTheme { XlogNavHost(rememberNavController()) } }
    }
}

class XlogApp : Application() {
    val prefs by lazy { getSharedPreferences("settings", MODE_PRIVATE) }
    val log by lazy { Logbook(File(filesDir, "log.adi")) }
    /**
     * Each is built on first use, and reading node also starts its 30-second sync loop.
     */
    val node by lazy { SyncNode(log, prefs).also { it.start() } }

    /**
     * Set when the application object is built, so top-level code can reach prefs, log and node.
     */
    init { app = this }
}

lateinit var app: XlogApp

/**
 * The stored text wins, then the defaults for pitch and wpm, then an empty string.
 */
fun SharedPreferences.text(key: String) = getString(key, null) ?: mapOf("pitch" to "600", "wpm" to "20")[key] ?: ""

@Composable
internal fun Screen(
    title: String, nav: NavHostController?, actions: @Composable RowScope.() -> Unit = {}, content: @Composable ColumnScope.() -> Unit
) = Scaffold(topBar = {
    TopAppBar({ Text(title) }, navigationIcon = { nav?.let { SettingsBackButton(it)() } }, actions = actions)
}) { Column(Modifier.padding(it), content = content) }

@Composable
internal fun Field(label: String, state: MutableState<String>) =
    OutlinedTextField(state.value, { state.value = it }, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true)

@Composable
internal fun setting(key: String) = remember { mutableStateOf(app.prefs.text(key)) }.also {
    // State starts from the stored text once. Reading it here recomposes the caller on each edit,
    // and SideEffect then writes that value back.
    val value = it.value
    SideEffect { app.prefs.edit().putString(key, value).apply() }
}

@Composable
fun LogListScreen(nav: NavHostController, vm: LogViewModel) {
    val menuOpen = remember { mutableStateOf(false) }
    val pendingDelete = remember { mutableStateOf<Qso?>(null) }
    // A cancelled picker gives null, which is ignored.
    val importLauncher = rememberLauncherForActivityResult(OpenDocument()) { it?.let(vm::import) }
    val exportLauncher = rememberLauncherForActivityResult(CreateDocument("*/*")) { it?.let(vm::export) }
    Screen(stringResource(R.string.app_name), null, {
        // Clears editing so the entry screen starts blank.
        IconButton({ vm.startEdit(null); nav.navigate("entry") }) { Icon(Icons.Default.Add, "New QSO") }
        LogListTopBarActions(nav, app.node.members, menuOpen, importLauncher, exportLauncher)
    }) {
        val qsos = vm.qsos
        LazyColumn {
            items(qsos.size, ItemsKeyMapper({ (it as Qso).id }, qsos) as (Int) -> Any, ItemsContentTypeMapper(ItemsDefaultNull, qsos)) {
                val q = qsos[it]
                ListItem({ Text(q["CALL"]) }, Modifier.clickable(onClick = EditQsoClick(vm, q, nav)),
                    supportingContent = { Text("${q["FREQ"]} ${q["MODE"]}") },
                    trailingContent = { IconButton(DeleteQsoClick(q, pendingDelete)) { Icon(Icons.Default.Delete, "Delete ${q["CALL"]}") } })
            }
        }
    }
    // The dialog shows only while a record awaits confirmation.
    val q = pendingDelete.value ?: return
    AlertDialog({ pendingDelete.value = null }, {
        // with() keeps the id and bumps the change time, so merge replaces the record and vm.qsos
        // then hides it.
        TextButton({ vm.save(q.with("APP_XLOG2_DELETED" to "Y")); pendingDelete.value = null }) { Text("Delete") }
    }, dismissButton = { TextButton({ pendingDelete.value = null }) { Text("Keep") } }, text = { Text("Delete ${q["CALL"]}?") })
}

@Composable
fun EntryScreen(nav: NavHostController, vm: LogViewModel) {
    val q = vm.editing
    val fields = listOf("CALL" to "Call", "FREQ" to "Frequency", "MODE" to "Mode", "RST_SENT" to "RST sent", "RST_RCVD" to "RST received")
    val v = remember { fields.map { mutableStateOf(q?.get(it.first).orEmpty()) } }
    Screen("QSO", nav, {
        TextButton({
            // A new record starts from Adif.started(), which stamps date and time but has no id,
            // so with() gives it a fresh one. An edited record keeps its id and any fields not on
            // the form.
            vm.save((q ?: Adif.started()).with(*fields.mapIndexed { i, f -> f.first to v[i].value }.toTypedArray()))
            nav.popBackStack()
        }, enabled = v[0].value.isNotBlank()) { Text("Save") }
    }) { fields.forEachIndexed { i, f -> Field(f.second, v[i]) } }
}

@Composable
fun SettingsScreen(nav: NavHostController) {
    val enabled = remember { mutableStateOf(app.node.enabled) }
    val on = enabled.value
    // Uses the same write-back as setting. SyncNode reads this flag at the start of each round.
    SideEffect { app.prefs.edit().putBoolean("enabled", on).apply() }
    Screen("Settings", nav) {
        SettingsTextFields(setting("call"), setting("locator"))()
        SettingsFormRows(enabled, setting("secret"), setting("node"), setting("peers"))()
    }
}

@Composable
fun SyncScreen(nav: NavHostController) = app.node.let { node ->
    Screen("Sync", nav) {
        Text("Sync ${if (node.enabled) "on" else "off"}, ${node.members.intValue} peers reached")
        // Runs off the main thread, because syncNow does network I/O and waits for any round
        // already running.
        Button({ thread { node.syncNow() } }) { Text("Sync now") }
        TextButton({ nav.navigate("peers") }) { Text("Peers") }
    }
}

@Composable
fun PeersScreen(nav: NavHostController) = app.node.let { node ->
    Screen("Peers", nav) { node.peers.forEach { ListItem({ Text(it) }, supportingContent = { Text(node.results[it] ?: "") }) } }
}

@Composable
fun AudioScreen(nav: NavHostController) = Screen("Audio", nav) {
    Field("Pitch (Hz)", setting("pitch"))
    Field("Speed (WPM)", setting("wpm"))
}

@Composable
fun PaddleScreen(nav: NavHostController) {
    val keyed = remember { mutableStateOf("") }
    // 1200/WPM ms a dit, 96 bytes of 16-bit samples a ms
    fun key(element: String, dits: Int) = app.prefs.run {
        keyed.value += element
        // Phase step per sample at 48 kHz, e.g. 600 Hz gives about 0.0785 radians.
        val w = 2 * Math.PI * text("pitch").toDouble() / 48000
        // E.g. at 25 WPM a dit is 96 * 1 * 1200 / 25 = 4608 bytes and a dah is 13824. Byte i
        // belongs to sample i / 2, with even bytes holding its low half and odd bytes its high
        // half, so samples are little-endian at amplitude 12000.
        val pcm = ByteArray(96 * dits * 1200 / text("wpm").toInt()) {
            (sin(w * (it / 2)) * 12000).toInt().shr(8 * (it % 2)).toByte()
        }
        // A static track sized to exactly this buffer is built for each press.
        AudioTrack(AudioManager.STREAM_MUSIC, 48000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, pcm.size, AudioTrack.MODE_STATIC)
            .run { write(pcm, 0, pcm.size); play() }
    }
    Screen("Paddle", nav) {
        Button({ key(".", 1) }) { Text("Dit") }
        Button({ key("-", 3) }) { Text("Dah") }
        Text(keyed.value)
    }
}
