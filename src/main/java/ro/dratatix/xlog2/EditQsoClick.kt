/*
 * Click handler that loads the QSO into the view model's edit state first, then navigates to the
 * entry route.
 */
package ro.dratatix.xlog2

import androidx.navigation.NavHostController

internal class EditQsoClick(
    private val vm: LogViewModel,
    private val q: Qso,
    private val nav: NavHostController
) : () -> Unit {
    override fun invoke() {
        vm.startEdit(q)
        nav.navigate("entry")
    }
}
