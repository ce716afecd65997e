package mx.draleren.player

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Runs the main looper, its clock too, until the app's background work has shown its result, for thirty seconds at most. */
fun waitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (!done()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }
}

/** The rows a list shows once it is laid out. */
fun rows(list: ViewGroup): List<View> {
    waitUntil { list.childCount > 0 }
    return (0 until list.childCount).map { list.getChildAt(it) }
}

/** MainActivity as the launcher starts it, with the panel's address in the server extra. */
fun launch(server: String): MainActivity =
    Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("server", server)).setup().get()

/** Waits until a sign-in has ended: the next screen opened, or the login button is usable again. */
fun waitForSignIn(activity: MainActivity) =
    waitUntil { activity.findViewById<Button>(R.id.login).isEnabled || shadowOf(activity).peekNextStartedActivity() != null }
