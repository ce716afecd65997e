/*
 * Lists a fixed set of categories by name, one row each, and passes the tapped category to
 * onClick. The list is given at construction and is never replaced, so showing a new set takes a
 * new adapter.
 */
package mx.draleren.player

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class FolderAdapter(
    private val categories: List<Category>,
    private val onClick: (Category) -> Unit
) : RecyclerView.Adapter<FolderAdapter.Holder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false))
    override fun getItemCount() = categories.size
    override fun onBindViewHolder(holder: Holder, position: Int) {
        val category = categories[position]
        holder.name.text = category.name
        // The listener captures this row's category, so a recycled holder reports the item it now
        // shows.
        holder.itemView.setOnClickListener { onClick(category) }
    }
    class Holder(v: View) : RecyclerView.ViewHolder(v) { val name: TextView = v.findViewById(R.id.categoryName) }
}
