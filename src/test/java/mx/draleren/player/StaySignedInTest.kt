/*
 * Checks that a pair saved with SecurePrefs lets MainActivity sign in with nothing typed, and that
 * a saved pair the panel refuses as expired is shown as such and removed. SecurePrefs needs the
 * AndroidKeyStore provider, so the in-memory provider is installed before every test. Its keys
 * stay in the object for the whole test JVM.
 */
package mx.draleren.player

import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.AndroidKeyStoreStandIn
import stubs.PanelServer

@RunWith(RobolectricTestRunner::class)
class StaySignedInTest {
    private val panel = PanelServer()
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun keystore() = AndroidKeyStoreStandIn.install()

    @After
    fun stop() = panel.close()

    private fun start() = launch(panel.url).also { waitForSignIn(it) }

    @Test
    fun savedPairSignsInByItself() {
        assertTrue(SecurePrefs.save(context, "ana", "clave 1"))
        val next = shadowOf(start()).nextStartedActivity
        assertEquals(LiveActivity::class.java.name, next.component?.className)
        assertEquals("ana", next.getStringExtra("username"))
        assertEquals("clave 1", next.getStringExtra("password"))
    }

    @Test
    fun expiredSavedPairIsCleared() {
        // The panel accepts only Active accounts whose exp_date lies in the future, and this test
        // expects beto's account to fail that check.
        assertTrue(SecurePrefs.save(context, "beto", "vencida"))
        val activity = start()
        assertEquals("La cuenta no está activa o ha vencido. Inicia sesión de nuevo.", activity.findViewById<TextView>(R.id.error).text.toString())
        // The saved pair is cleared, so the next start waits for the user to type a pair again.
        assertNull(SecurePrefs.username(context))
    }
}
