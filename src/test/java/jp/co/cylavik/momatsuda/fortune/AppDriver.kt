/*
 * Robolectric only records the activities and services the app starts, so these helpers start them
 * by hand and advance the main looper while the app's threads do real work. settle is the central
 * loop, and follow waits in it for the next screen. installWithProfile uses follow to get past the
 * launch screen. texts and screen flatten the visible view tree into lines that tests can check.
 */
package jp.co.cylavik.momatsuda.fortune

import android.app.Activity
import android.app.AlertDialog
import android.app.Service
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import jp.co.cylavik.momatsuda.fortune.activity.LaunchActivity
import jp.co.cylavik.momatsuda.fortune.model.RealmManager
import jp.co.cylavik.momatsuda.fortune.model.realm.ProfileParams
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.time.Duration

/**
 * Runs the app as Android would under Robolectric: starts the stand-in server, starts screens from
 * the intents the app sends, and runs the main looper while background work finishes.
 */
object AppDriver {

    fun startServer() = StubServer.start()

    /** Runs the main looper, 100 ms of its clock at a time, until done() or maxMs of real time. */
    fun settle(maxMs: Long = 15000, done: () -> Boolean = { false }): Boolean {
        // The limit is in wall-clock time, because app threads such as network calls run in real
        // time, not looper time.
        val end = System.currentTimeMillis() + maxMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Services start inside the loop, so the work they post to the looper also gets run.
            startServices()
            if (done()) return true
            // The short sleep in real time lets background threads run between looper steps.
            Thread.sleep(20)
        }
        return false
    }

    private fun startServices() {
        // nextStartedService removes the intent from the queue, so each service starts once, and
        // one starts per pass.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService ?: return
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildService(Class.forName(intent.component!!.className) as Class<out Service>, intent).create().startCommand(0, 1)
    }

    /** Runs a second of frames on view, as drawing would, so its animations (the drawer's) move. */
    fun frames(view: View) = repeat(50) {
        // Fifty steps of 20 ms each make up the second, and computeScroll advances scroller-driven
        // motion that a draw pass would otherwise advance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        view.computeScroll()
    }

    fun launch(activityClass: Class<out Activity>, intent: Intent? = null): Activity =
            Robolectric.buildActivity(activityClass, intent).setup().get()

    /** Settles until the app starts a screen, then starts it; null when none starts. */
    fun follow(maxMs: Long = 15000): Activity? {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // peek leaves the intent queued while the check runs, and nextStartedActivity then takes
        // it.
        if (!settle(maxMs) { app.peekNextStartedActivity() != null }) return null
        val intent = app.nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return launch(Class.forName(intent.component!!.className) as Class<out Activity>, intent)
    }

    /** A synced install with one registered profile, as after the first registration. */
    fun installWithProfile(): RealmManager {
        launch(LaunchActivity::class.java)
        follow()
        val realmManager = RealmManager(RuntimeEnvironment.getApplication())
        realmManager.saveProfile(ProfileParams().apply { fullName = "山田太郎"; birthday = "19900415"; gender = "男性" })
        return realmManager
    }

    fun latestDialog(): AlertDialog? = ShadowDialog.getLatestDialog() as? AlertDialog

    /** The texts of the shown views, in layout order. */
    fun texts(view: View): List<String> = when {
        // A hidden view hides its whole subtree, so none of its texts are collected.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun screen(activity: Activity): String =
            activity.javaClass.simpleName + "\n" + texts(activity.window.decorView).joinToString("\n") { "  " + it.replace("\n", " ") }
}
