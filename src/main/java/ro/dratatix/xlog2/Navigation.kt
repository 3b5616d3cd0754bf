/*
 * Maps seven string routes to their screens, starting at the log list, and hands each screen the
 * same navigation controller.
 */
package ro.dratatix.xlog2

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable

@Composable
fun XlogNavHost(nav: NavHostController) {
    // Obtained once outside the graph, so the log list and entry screens share one instance
    // instead of each destination getting its own.
    val logVm: LogViewModel = viewModel()
    NavHost(navController = nav, startDestination = "log") {
        composable("log") { LogListScreen(nav, logVm) }
        composable("entry") { EntryScreen(nav, logVm) }
        composable("settings") { SettingsScreen(nav) }
        composable("sync") { SyncScreen(nav) }
        composable("peers") { PeersScreen(nav) }
        composable("audio") { AudioScreen(nav) }
        composable("paddle") { PaddleScreen(nav) }
    }
}
