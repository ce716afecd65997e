/*
 * Shows the channel group that LiveActivity stored in the shared companion field, in a grid whose
 * column count follows screen width. Picking a channel builds the stream address from the server
 * and credentials in the intent, then opens PlayerActivity with that address and the channel name.
 */
package mx.draleren.player

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class ChannelListActivity : AppCompatActivity() {
    /**
     * LiveActivity hands over the channel list through this shared field, not the intent.
     * onDestroy empties it once the screen finishes; a recreated screen reads it again.
     */
    companion object { var channels: List<Channel> = emptyList() }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_channel_list)
        findViewById<TextView>(R.id.title).text = intent.getStringExtra("title").orEmpty()
        val list = findViewById<RecyclerView>(R.id.channels)
        val adapter = ChannelAdapter { c ->
            val server = intent.getStringExtra("server")
            val username = intent.getStringExtra("username")
            val password = intent.getStringExtra("password")
            // The credentials are read again at click time, and if any is missing the screen shows
            // a notice and closes instead of starting playback.
            if (server.isNullOrBlank() || username.isNullOrBlank() || password.isNullOrBlank()) {
                Toast.makeText(this, "Sesión no disponible. Inicia sesión de nuevo.", Toast.LENGTH_LONG).show()
                finish()
                return@ChannelAdapter
            }
            startActivity(Intent(this, PlayerActivity::class.java).putExtra("url", XtreamApi(server, username, password).streamUrl(c.id)).putExtra("name", c.name))
        }
        // A width of 900dp or more gives 5 columns, 600 to 899 gives 4, and anything narrower
        // gives 2, so 720dp yields 4.
        list.layoutManager = GridLayoutManager(this, if (resources.configuration.screenWidthDp >= 900) 5 else if (resources.configuration.screenWidthDp >= 600) 4 else 2)
        list.adapter = adapter
        // The shared list is read only once, here, so it must be set before this screen starts.
        adapter.submit(channels)
    }
    override fun onDestroy() {
        if (isFinishing) channels = emptyList()
        super.onDestroy()
    }
}
