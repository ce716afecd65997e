/*
 * Drives the live TV screens under Robolectric against a local PanelServer, starting each with the
 * server, username and password extras that a sign-in passes on. LiveActivity lists the panel's
 * folders, a folder opens ChannelListActivity through the static ChannelListActivity.channels list
 * and an intent, and a channel opens PlayerActivity with a stream url. Each test builds its
 * screen, lets the main looper run through waitUntil until background work shows its result, then
 * checks texts, list rows, started intents and toasts. The panel is started with each test
 * instance and closed after each test.
 */
package mx.draleren.player

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stubs.PanelServer

@RunWith(RobolectricTestRunner::class)
class LiveTvTest {
    private val panel = PanelServer()
    /**
     * The password holds a space so that the stream address built later must carry it
     * percent-encoded, as clave%201.
     */
    private val session = Intent().putExtra("server", panel.url).putExtra("username", "ana").putExtra("password", "clave 1")

    @After
    fun stop() = panel.close()

    private fun live(intent: Intent = session): LiveActivity {
        val activity = Robolectric.buildActivity(LiveActivity::class.java, intent).setup().get()
        // Returns once the status leaves its loading text, whether the categories loaded or
        // failed, so callers check the outcome themselves.
        waitUntil { activity.findViewById<TextView>(R.id.status).text != "Loading categories…" }
        return activity
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun liveTvShowsTheFolders() {
        val activity = live()
        // The status counts only the panel's two categories, while the list shows three rows
        // because an "All Channels" row comes first.
        assertEquals("2 categories", text(activity.window.decorView, R.id.status))
        val folders = rows(activity.findViewById<RecyclerView>(R.id.channels)).map { text(it, R.id.categoryName) }
        assertEquals(listOf("All Channels", "Noticias", "Deportes"), folders)
    }

    @Test
    fun folderOpensItsChannels() {
        val activity = live()
        val folders = rows(activity.findViewById<RecyclerView>(R.id.channels))
        // Clicking "All Channels" fills the static channel list with every channel of the panel,
        // three here, which the test reads directly.
        folders[0].performClick()
        assertEquals(3, ChannelListActivity.channels.size)
        folders[1].performClick()
        val open = shadowOf(activity).nextStartedActivity
        assertEquals(ChannelListActivity::class.java.name, open.component?.className)

        // Recreated, as after a rotation, the screen still shows its channels.
        val list = Robolectric.buildActivity(ChannelListActivity::class.java, open).setup().recreate().get()
        assertEquals("Noticias", text(list.window.decorView, R.id.title))
        val channels = rows(list.findViewById<RecyclerView>(R.id.channels))
        assertEquals(listOf("Noticias 24", "Canal Local"), channels.map { text(it, R.id.name) })
        val withLogo = channels[0].findViewById<ImageView>(R.id.logo)
        // Logos load in the background, so the test waits for a drawable before comparing.
        waitUntil { withLogo.drawable != null }
        // A channel with an icon gets a drawable that was not made from the app's placeholder
        // resource, while the channel without one keeps draleren_logo.
        assertNotEquals(R.drawable.draleren_logo, shadowOf(withLogo.drawable).createdFromResId)
        assertEquals(R.drawable.draleren_logo, shadowOf(channels[1].findViewById<ImageView>(R.id.logo).drawable).createdFromResId)

        channels[0].performClick()
        val play = shadowOf(list).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, play.component?.className)
        // The stream address is server/username/password/stream_id, so "clave 1" becomes clave%201
        // and 101 is Noticias 24's stream id.
        assertEquals("${panel.url}/ana/clave%201/101", play.getStringExtra("url"))
        assertEquals("Noticias 24", play.getStringExtra("name"))
        // A focused row opened with the D-pad centre key must start the player just as a click
        // does, as on a TV remote.
        assertTrue(channels[1].requestFocus())
        list.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        assertEquals("Canal Local", shadowOf(list).nextStartedActivity.getStringExtra("name"))
    }

    @Test
    fun failedLoadsAndMissingSessionsShowTheirMessage() {
        // For a refused pair the panel answers every action with a user_info object instead of an
        // array, so reading the categories fails and the parse error shows in the status.
        val refused = live(Intent(session).putExtra("password", "otra"))
        assertTrue(text(refused.window.decorView, R.id.status).contains("cannot be converted to JSONArray"))
        // With no session extras at all, LiveActivity is expected to finish at once.
        val liveTv = Robolectric.buildActivity(LiveActivity::class.java).setup().get()
        assertTrue(liveTv.isFinishing)
        // The channel list is filled by hand, so the list screen opens without session extras and
        // clicking a channel must finish it with a toast.
        ChannelListActivity.channels = listOf(Channel("101", "Noticias 24", "", "1"))
        val list = Robolectric.buildActivity(ChannelListActivity::class.java).setup().get()
        rows(list.findViewById<RecyclerView>(R.id.channels))[0].performClick()
        assertTrue(list.isFinishing)
        assertEquals("Sesión no disponible. Inicia sesión de nuevo.", ShadowToast.getTextOfLatestToast())
    }

    private fun player(url: String?): ActivityController<PlayerActivity> =
        Robolectric.buildActivity(PlayerActivity::class.java, Intent().putExtra("url", url).putExtra("name", "Noticias 24")).setup()

    @Test
    fun channelPlays() {
        val screen = player("${panel.url}/ana/clave%201/101")
        val activity = screen.get()
        val exo = activity.findViewById<PlayerView>(R.id.player).player!!
        // setup() runs the main looper, so READY may already have come.
        var ready = exo.playbackState == Player.STATE_READY
        // The flag stays true once READY has been seen, even if the state moves on before
        // waitUntil checks it.
        exo.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) { ready = ready || state == Player.STATE_READY }
        })
        waitUntil { ready }
        assertEquals("Noticias 24", text(activity.window.decorView, R.id.title))
        // Leaving the player pauses it; coming back plays on.
        screen.pause().stop()
        assertFalse(exo.playWhenReady)
        screen.restart().start().resume()
        // Playing on means both the play flag and a state other than idle.
        assertTrue(exo.playWhenReady && exo.playbackState != Player.STATE_IDLE)
    }

    @Test
    fun badStreamShowsItsMessage() {
        // The panel sends a stream only for a stream_id among its channels and answers 404
        // otherwise, so 999 is expected to fail to play.
        val refused = player("${panel.url}/ana/clave%201/999").get()
        // The title changes only once the player reports its error, so the test waits for that.
        waitUntil { text(refused.window.decorView, R.id.title) != "Noticias 24" }
        assertEquals("No se pudo reproducir este canal. Verifica el formato y la conexión.", text(refused.window.decorView, R.id.title))
        // A missing url gives its message at once, with nothing to wait for.
        assertEquals("No se recibió la dirección del canal.", text(player(null).get().window.decorView, R.id.title))
    }
}
