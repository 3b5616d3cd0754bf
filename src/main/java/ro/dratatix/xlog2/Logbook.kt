/*
 * Holds the station log as QSO records that round-trip through ADIF text, and reconciles copies of
 * the log by record id and change time. Logbook loads its file and rewrites it whenever merge
 * changes the list. The view model, imports and sync all go through merge. Deletion is a flag on a
 * record, so deletes travel through the same newest-wins merge.
 */
package ro.dratatix.xlog2

import android.content.SharedPreferences
import android.net.Uri
import androidx.compose.runtime.*
import androidx.lifecycle.ViewModel
import java.io.File
import java.net.*
import java.time.Instant
import java.util.*
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.concurrent.thread

/** A QSO as its ADIF fields; its id and last change tell its versions apart. */
data class Qso(val fields: Map<String, String>) {
    val id get() = fields["APP_XLOG2_ID"]
    val changed get() = fields["APP_XLOG2_CHANGED"]?.toLong() ?: 0
    val deleted get() = fields["APP_XLOG2_DELETED"] == "Y"
    operator fun get(name: String) = fields[name].orEmpty()

    /**
     * The random id comes first and survives only when fields has none. Changes override fields,
     * and the change stamp is always now, so an edit keeps its id but gets a newer changed.
     */
    fun with(vararg changes: Pair<String, String>) =
        Qso(mapOf("APP_XLOG2_ID" to "${UUID.randomUUID()}") + fields + changes + ("APP_XLOG2_CHANGED" to "${System.currentTimeMillis()}"))
}

object Adif {
    private val TAG = Regex("<(\\w+)(?::(\\d+))?[^>]*>")

    /**
     * Keeps only the digits of the UTC instant's ISO-8601 text, so the first eight are the date
     * and the next six are the time of day.
     */
    fun started() = Instant.now().toString().filter(Char::isDigit).let { Qso(mapOf("QSO_DATE" to it.take(8), "TIME_ON" to it.substring(8, 14))) }

    fun write(qsos: List<Qso>, vararg station: Pair<String, String>) = qsos.joinToString("") { q ->
        (q.fields + station).entries.joinToString("", postfix = "<EOR>\n") { (k, v) -> "<$k:${v.length}>$v " }
    }

    fun read(text: String): List<Qso> {
        val qsos = mutableListOf<Qso>()
        var f = mapOf<String, String>()
        var i = 0
        while (true) {
            val m = TAG.find(text, i) ?: return qsos
            val start = m.range.last + 1
            // The declared length marks where the value ends, and the next search starts past it.
            // A tag without a length has an empty value.
            i = start + (m.groupValues[2].toIntOrNull() ?: 0)
            when (val name = m.groupValues[1].uppercase()) {
                "EOH" -> f = mapOf()
                "EOR" -> qsos += Qso(f).run { if (id == null) with() else this }.also { f = mapOf() }
                else -> f += name to text.substring(start, i)
            }
        }
    }
}

class Logbook(private val file: File) {
    val all = mutableStateListOf<Qso>().apply { if (file.exists()) addAll(Adif.read(file.readText())) }

    @Synchronized
    fun merge(qsos: List<Qso>) {
        val old = all.toList()
        for (q in qsos) {
            val i = all.indexOfFirst { it.id == q.id }
            // A known id is replaced only by a strictly newer version, so merging the same log
            // again changes nothing and writes no file.
            if (i < 0) all += q else if (q.changed > all[i].changed) all[i] = q
        }
        if (old != all) file.writeText(Adif.write(all))
    }
}

class LogViewModel : ViewModel() {
    var editing: Qso? = null
    val qsos get() = app.log.all.filter { !it.deleted }

    fun startEdit(q: Qso?) { editing = q }

    fun save(q: Qso) = app.log.merge(listOf(q))

    fun import(uri: Uri) = app.contentResolver.openInputStream(uri)!!.use { app.log.merge(Adif.read(it.reader().readText())) }

    fun export(uri: Uri) = app.contentResolver.openOutputStream(uri)!!.use {
        it.write(app.prefs.run { Adif.write(qsos, "STATION_CALLSIGN" to text("call"), "MY_GRIDSQUARE" to text("locator")) }.toByteArray())
    }
}

/** While Enabled, each side, the caller first, sends its node name and log after their HMAC. */
class SyncNode(private val log: Logbook, private val prefs: SharedPreferences, private val port: Int = 7373) {
    val members = mutableIntStateOf(0)
    val results = mutableStateMapOf<String, String>()
    private var server: ServerSocket? = null
    val enabled get() = prefs.getBoolean("enabled", false)
    val peers get() = prefs.text("peers").split(',').map(String::trim).filter(String::isNotEmpty)

    fun start() = thread(isDaemon = true) { while (true) syncNow().also { Thread.sleep(30_000) } }

    @Synchronized
    fun syncNow() {
        if (!enabled) return
        // Binds once, on the first enabled round, and tries again next round if binding fails. The
        // listener receives before it sends, mirroring the caller.
        if (server == null) server = runCatching { ServerSocket(port) }.getOrNull()?.also { s ->
            thread(isDaemon = true) { while (true) s.accept().use { runCatching { receive(it); send(it) } } }
        }
        members.intValue = peers.count { peer ->
            val r = runCatching { Socket(peer.substringBefore(':'), peer.substringAfter(':').toInt()).use { send(it); receive(it) } }
            // Success records the peer's node name, and failure records the exception message.
            results[peer] = r.getOrElse { "${it.message}" }
            r.isSuccess
        }
    }

    private fun mac(text: String) = Mac.getInstance("HmacSHA256").run {
        init(SecretKeySpec(prefs.text("secret").toByteArray(), algorithm))
        doFinal(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    private fun send(socket: Socket) {
        // Uses the same monitor as merge, so the written log never includes half a merge.
        val text = prefs.text("node") + "\n" + synchronized(log) { Adif.write(log.all) }
        socket.getOutputStream().write("${mac(text)}\n$text".toByteArray())
        // Ending output lets the peer's readBytes reach end of stream.
        socket.shutdownOutput()
    }

    private fun receive(socket: Socket): String {
        val message = socket.getInputStream().readBytes().decodeToString()
        val text = message.substringAfter('\n')
        // The HMAC covers both the node line and the ADIF, so a different secret fails here with
        // "refused" and nothing is merged.
        require(message.substringBefore('\n') == mac(text)) { "refused" }
        log.merge(Adif.read(text))
        return text.substringBefore('\n')
    }
}
