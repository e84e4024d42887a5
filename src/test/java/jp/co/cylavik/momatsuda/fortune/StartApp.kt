/*
 * Launches the activity the manifest names as launcher and walks the app screen by screen,
 * printing each screen and any dialog that is showing, until no further activity is started.
 * AppDriver's server is started first because the launch syncs from it.
 */
package jp.co.cylavik.momatsuda.fortune

import android.app.Activity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * README's start command: a fresh install launched from the manifest's launcher, printing each
 * screen it reaches until the app waits for the user.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        AppDriver.startServer()
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        var activity: Activity? = AppDriver.launch(Class.forName(launcher.component!!.className) as Class<out Activity>, launcher)
        // follow returns null once nothing new has started, which ends the walk.
        while (activity != null) {
            AppDriver.settle(500)
            println("== " + AppDriver.screen(activity))
            AppDriver.latestDialog()?.takeIf { it.isShowing }?.let { println("== dialog: " + AppDriver.texts(it.window!!.decorView).joinToString(" / ")) }
            activity = AppDriver.follow()
        }
    }
}
