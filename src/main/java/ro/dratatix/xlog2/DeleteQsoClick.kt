/*
 * Click handler that only stores its QSO in the shared state as the one pending deletion, deleting
 * nothing itself.
 */
package ro.dratatix.xlog2

import androidx.compose.runtime.MutableState

internal class DeleteQsoClick(
    private val q: Qso,
    private val pendingDelete: MutableState<Qso?>
) : () -> Unit {
    override fun invoke() {
        pendingDelete.value = q
    }
}
