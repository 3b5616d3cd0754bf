package ro.dratatix.xlog2

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

/** back-arrow icon button on the left of the top app bar — pops the nav
 *  back-stack */
internal class SettingsBackButton(private val nav: NavHostController) {
    @Composable
    operator fun invoke() {
        // popBackStack's Boolean result is ignored, so a tap with nothing left to pop does nothing
        // here.
        IconButton(onClick = { nav.popBackStack() }) {
            // AutoMirrored flips the arrow in right-to-left layouts.
            Icon(
                Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "Back"
            )
        }
    }
}
