package mx.draleren.player

import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @Test
    fun emptyFieldAsksForBoth() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<Button>(R.id.login).performClick()
        assertEquals("Ingresa tu usuario y contraseña.", activity.findViewById<TextView>(R.id.error).text.toString())
    }
}
