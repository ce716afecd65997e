/*
 * Signs in through MainActivity against a local PanelServer by typing the pair, clicking login and
 * waiting until either the next screen starts or the login button is enabled again. An accepted
 * pair must start LiveActivity with the server, username and password as extras, unchanged. Blank
 * fields, a refused pair and an unreachable server must each show their own error text.
 */
package mx.draleren.player

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.PanelServer

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private val panel = PanelServer()

    @After
    fun stop() = panel.close()

    private fun signIn(server: String, user: String, pass: String): MainActivity {
        val activity = launch(server)
        activity.findViewById<EditText>(R.id.username).setText(user)
        activity.findViewById<EditText>(R.id.password).setText(pass)
        activity.findViewById<Button>(R.id.login).performClick()
        waitForSignIn(activity)
        return activity
    }

    private fun error(activity: MainActivity) = activity.findViewById<TextView>(R.id.error).text.toString()

    @Test
    fun acceptedPairOpensLiveTv() {
        val activity = signIn(panel.url, "ana", "clave 1")
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(LiveActivity::class.java.name, next.component?.className)
        assertEquals(panel.url, next.getStringExtra("server"))
        assertEquals("ana", next.getStringExtra("username"))
        assertEquals("clave 1", next.getStringExtra("password"))
    }

    @Test
    fun failuresShowTheirMessage() {
        // A password of only a space is expected to count as empty.
        assertEquals("Ingresa tu usuario y contraseña.", error(signIn(panel.url, "ana", " ")))
        assertEquals("Usuario o contraseña incorrectos.", error(signIn(panel.url, "ana", "otra")))
        // ServerSocket(0) takes a free port and use closes it again, so the address points at a
        // port with nothing listening, which gives the connection error.
        val closed = ServerSocket(0).use { "http://127.0.0.1:${it.localPort}" }
        assertEquals(
            "No se pudo abrir conexión con el servidor DRALEREN. Verifica la IP, el puerto y el firewall.",
            error(signIn(closed, "ana", "clave 1")),
        )
    }
}
