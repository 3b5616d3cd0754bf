/*
 * Drives the app through its Compose screens under Robolectric and checks the log it leaves
 * behind. Helpers click by text, answer document pickers with a temp file, and add a QSO. The sync
 * test pairs the app with a second node in the same process over localhost. The paddle test counts
 * the audio bytes written.
 */
package ro.dratatix.xlog2

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.junit.*
import org.junit.Assert.assertEquals
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.ShadowAudioTrack
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LogTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    val file = File.createTempFile("log", ".adi")
    lateinit var activity: MainActivity
    val log get() = log(app.log)
    fun log(book: Logbook) = book.all.map { "${it["CALL"]} ${it["MODE"]} ${it.deleted}" }

    @Before
    fun start() {
        activity = Robolectric.setupActivity(MainActivity::class.java)
    }

    /**
     * Clicks each match in turn, by visible text or content description.
     */
    fun click(vararg texts: String) = texts.forEach { rule.onNode(hasText(it) or hasContentDescription(it)).performClick() }
    fun type(label: String, text: String) = rule.onNodeWithText(label).performTextReplacement(text)

    fun pick(menu: String) = Shadows.shadowOf(activity).run {
        click("Menu", menu)
        // Answers the picker that the menu item launched with the temp file, so import reads it
        // and export writes it.
        receiveResult(nextStartedActivityForResult.intent, RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    fun add(call: String) {
        rule.onNodeWithText("xlog2").assertExists()
        click("New QSO")
        rule.onNodeWithText("Save").assertIsNotEnabled()
        type("Call", call)
        // Saving returns to the list, and clicking the new row reopens it, so callers continue on
        // the entry screen.
        click("Save", call)
    }

    @Test
    fun addsEditsAndDeletesAfterConfirm() {
        add("YO2A")
        type("Mode", "CW")
        // Keep closes the first confirmation, and the second one deletes.
        click("Save", "Delete YO2A", "Keep", "Delete YO2A", "Delete")
        assertEquals(listOf("YO2A CW true"), log)
        assertEquals(log, log(Logbook(File(app.filesDir, "log.adi"))))
    }

    @Test
    fun importsAndExportsWithTheSettings() {
        click("Settings")
        type("Call Sign", "yo3x")
        click("Back", "Settings")
        type("Locator (4 or 6 chars)", "kn34")
        click("Back")
        file.writeText("<adif_ver:1>3 <eoh><call:4>YO6A <qso_date:8>20260101 <eor><CALL:4>YO6B<MODE:2>CW<EOR>")
        pick("Import ADIF")
        // EOH dropped ADIF_VER, lowercase tags were read as upper case, and YO6A's missing mode
        // leaves two spaces.
        assertEquals(listOf("YO6A  false", "YO6B CW false"), log)
        pick("Export ADIF")
        assertEquals(app.log.all.map { it.id }, Adif.read(file.readText()).map { it.id })
        assert("<STATION_CALLSIGN:4>YO3X <MY_GRIDSQUARE:4>KN34 " in file.readText())
    }

    @Test
    fun syncRefusesAnotherKeyThenKeepsBothLogsEqual() {
        val prefs = app.getSharedPreferences("peer", 0)
        prefs.edit().putBoolean("enabled", true).putString("secret", "key").putString("node", "shack").apply()
        // Deleting the temp file first leaves the peer's log holding only YO8P. syncNow on it just
        // opens its listener, since it has no peers.
        val other = Logbook(file.apply { delete() }).apply { merge(listOf(Adif.started().with("CALL" to "YO8P"))) }
        SyncNode(other, prefs, 7374).syncNow()
        app.prefs.edit().putBoolean("enabled", true).putString("secret", "other").putString("peers", "127.0.0.1:7374").commit()
        add("YO8A")
        click("Back", "Sync (0 peers)", "Sync now")
        rule.waitUntil { app.node.results.isNotEmpty() }
        // The peer's check fails, so it closes without answering, and the app's check of that
        // empty reply reports refused.
        click("Peers", "refused", "Back")
        assertEquals(1, other.all.size)
        app.prefs.edit().putString("secret", "key").commit()
        click("Sync now")
        rule.waitUntil { app.node.members.intValue == 1 }
        other.merge(listOf(other.all[0].with("MODE" to "CW")))
        // Both sides change before the next round: the peer edits YO8P and the app deletes YO8A.
        click("Peers", "shack", "Back", "Back", "Delete YO8A", "Delete", "Sync (1 peers)", "Sync now")
        rule.waitUntil { log == listOf("YO8A  true", "YO8P CW false") }
        assertEquals(log.toSet(), log(other).toSet())
    }

    @Test
    fun paddleKeysTheSavedSidetone() {
        click("Audio")
        type("Speed (WPM)", "25")
        click("Back", "Audio", "25", "Back", "Paddle")
        val written = mutableListOf<Int>()
        ShadowAudioTrack.addAudioDataListener { _, data, _ -> written += data.size }
        click("Dit", "Dah", "Dit", ".-.")
        assertEquals(listOf(4608, 13824, 4608), written)
    }
}
