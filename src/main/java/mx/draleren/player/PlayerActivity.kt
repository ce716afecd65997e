/*
 * Plays the one stream URL passed in the "url" extra in a PlayerView, with the "name" extra as the
 * title. onCreate builds and prepares an ExoPlayer and keeps it in player only once every setup
 * step succeeds. onStart and onStop then resume and pause it, and onDestroy releases it. If the
 * URL is missing or setup throws, player stays null and the title shows an error, so the lifecycle
 * calls do nothing.
 */
package mx.draleren.player

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.PlayerView

class PlayerActivity : AppCompatActivity() {
    private var player: ExoPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)

        val title = findViewById<TextView>(R.id.title)
        val view = findViewById<PlayerView>(R.id.player)
        title.text = intent.getStringExtra("name").orEmpty()

        val streamUrl = intent.getStringExtra("url").orEmpty()
        if (streamUrl.isBlank()) {
            title.text = "No se recibió la dirección del canal."
            return
        }

        try {
            // Leaves the forced-highest-bitrate option off, so track selection stays adaptive
            // instead of always picking the top variant.
            val trackSelector = DefaultTrackSelector(this).apply {
                parameters = buildUponParameters()
                    .setForceHighestSupportedBitrate(false)
                    .build()
            }

            // The values, in order: keep at least 15 s and at most 50 s buffered, start playback
            // once 1 s is buffered, and resume after a rebuffer once 3 s are buffered.
            val loadControl = DefaultLoadControl.Builder()
                .setBufferDurationsMs(15_000, 50_000, 1_000, 3_000)
                .build()

            val exo = ExoPlayer.Builder(this)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .build()

            view.player = exo
            exo.addListener(object : Player.Listener {
                override fun onPlayerError(error: PlaybackException) {
                    // Playback errors only change the title. The player itself is kept until
                    // onDestroy.
                    title.text = "No se pudo reproducir este canal. Verifica el formato y la conexión."
                }
            })
            exo.setMediaItem(MediaItem.fromUri(Uri.parse(streamUrl)))
            exo.prepare()
            exo.playWhenReady = true
            // Assigned only after the player is prepared, so onStart, onStop and onDestroy see a
            // working player or null.
            player = exo
        } catch (exception: Exception) {
            Log.e("DRALEREN-Player", "Unable to initialize player", exception)
            title.text = "No se pudo iniciar el reproductor en este dispositivo."
            player?.release()
            player = null
        }
    }

    override fun onStart() {
        super.onStart()
        // On first start playWhenReady is already true. This call matters when the activity
        // returns after onStop.
        player?.play()
    }

    override fun onStop() {
        player?.pause()
        super.onStop()
    }

    override fun onDestroy() {
        player?.release()
        player = null
        super.onDestroy()
    }
}
