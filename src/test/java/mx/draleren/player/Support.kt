package mx.draleren.player

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import java.time.Duration
import org.junit.Assert.assertTrue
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
