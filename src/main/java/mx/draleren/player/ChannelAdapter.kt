/*
 * Shows channels as tiles with a name and a logo, and reports the chosen channel through the click
 * callback, whether it is picked by touch or by the remote's center key. submit replaces the whole
 * list and redraws every row.
 */
package mx.draleren.player

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import android.view.View

class ChannelAdapter(private val click: (Channel) -> Unit) : RecyclerView.Adapter<ChannelAdapter.Holder>() {
    private var items: List<Channel> = emptyList()
    fun submit(channels: List<Channel>) { items = channels; notifyDataSetChanged() }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_channel, parent, false))
    override fun getItemCount() = items.size
    override fun onBindViewHolder(h: Holder, pos: Int) {
        val c = items[pos]
        h.name.text = c.name
        // A blank logo URL shows the bundled drawable instead of starting a Glide load.
        if (c.logo.isNotBlank()) Glide.with(h.logo).load(c.logo).into(h.logo) else h.logo.setImageResource(R.drawable.draleren_logo)
        h.itemView.setOnClickListener { click(c) }
        // Only the key-down of the center key fires and is consumed, while other keys and key-up
        // go on to default handling.
        h.itemView.setOnKeyListener { _, key, e -> if (e.action == KeyEvent.ACTION_DOWN && key == KeyEvent.KEYCODE_DPAD_CENTER) { click(c); true } else false }
    }
    class Holder(v: View) : RecyclerView.ViewHolder(v) { val logo: ImageView = v.findViewById(R.id.logo); val name: TextView = v.findViewById(R.id.name) }
}
