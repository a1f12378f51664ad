/*
 * Shows a list of WidgetInfoModel collections in a RecyclerView, one item_collection row per entry
 * with its name and an active or inactive state. Row buttons pass the tapped position to the
 * CollectionListener. setCollections replaces the whole list and redraws every row.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.callback.CollectionListener
import com.cyvelia.widgetphotoframe.R
import com.cyvelia.widgetphotoframe.widgetdata.widgetDb.WidgetInfoModel
import kotlinx.android.synthetic.main.item_collection.view.*

class CollectionAdapter(
    private val context: Context,
    lstCollection: List<WidgetInfoModel>,
    private val clickOfCollection: CollectionListener
) : RecyclerView.Adapter<CollectionAdapter.CollectionViewHolder>() {
    // Replaced as a whole by setCollections; getItemCount and onBindViewHolder both read it, so
    // they agree on the row count.
    private var collections: List<WidgetInfoModel> = lstCollection


    class CollectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(holder: CollectionViewHolder, position: Int) {

        with(holder.itemView) {

            tvCollectionName.text = collections[position].collectionName
            // Active rows offer add/update and hide delete, and inactive rows do the reverse.
            // Every view is set in both branches because rows are recycled, and a branch that
            // skipped one would leave the previous row's state showing.
            if (collections[position].isActive) {
                tvActiveStatus.text = this@CollectionAdapter.context.getString(R.string.active)
                ivActiveStatus.setColorFilter(ContextCompat.getColor(this@CollectionAdapter.context, R.color.active))
                llDelete.visibility = View.GONE
                tvAddUpdate.visibility = View.VISIBLE
            } else {
                tvActiveStatus.text = this@CollectionAdapter.context.getString(R.string.inactive)
                ivActiveStatus.setColorFilter(ContextCompat.getColor(this@CollectionAdapter.context, R.color.inactive))
                llDelete.visibility = View.VISIBLE
                tvAddUpdate.visibility = View.GONE
            }

            ivDeleteColl.setOnClickListener { clickOfCollection.onDeleteClick(position) }
            // The text and the icon both lead to onAddUpdateClick with the same position.
            tvAddUpdate.setOnClickListener { clickOfCollection.onAddUpdateClick(position) }
            ivAddColl.setOnClickListener { clickOfCollection.onAddUpdateClick(position) }
        }

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewtype: Int): CollectionViewHolder =
        CollectionViewHolder(LayoutInflater.from(context).inflate(R.layout.item_collection, parent, false))

    fun setCollections(lstCollection: List<WidgetInfoModel>) {
        this.collections = lstCollection
        // The old and new lists are not compared, so every row is rebound.
        notifyDataSetChanged()
    }


    override fun getItemCount(): Int {
        return collections.size
    }
}
