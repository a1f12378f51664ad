/*
 * Shows filter preview bitmaps in a RecyclerView and marks one of them as selected with a check
 * image. Tapping a row records its position, tells the FilterListener, and redraws all rows so
 * that only the new choice keeps the mark.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.callback.FilterListener
import com.cyvelia.widgetphotoframe.R
import com.cyvelia.widgetphotoframe.datalayers.model.FilterModel
import kotlinx.android.synthetic.main.item_filter.view.*

class FilterAdapter(
    private val context: Context,
    lstFilter: ArrayList<FilterModel>,
    val clickOfFilter: FilterListener
) : RecyclerView.Adapter<FilterAdapter.FilterViewHolder>() {

    private var filters: ArrayList<FilterModel> = lstFilter
    // Starts at 0, so the first filter shows as selected before any tap.
    private var selectedPosition = 0

    class FilterViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        val itemview = itemview
    }

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {

        with(holder.itemview) {
            ivFilter.setImageBitmap(filters[position].bitmap)
            if (selectedPosition == position) ivSelected.visibility = View.VISIBLE
            else ivSelected.visibility = View.GONE

            setOnClickListener {
                setSelectedPosition(position)
                clickOfFilter.onFilterSelected(position)
                // The full rebind hides the mark on the previously selected row, which is not
                // tracked separately.
                notifyDataSetChanged()
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewtype: Int) = FilterViewHolder(
        LayoutInflater.from(context).inflate(
            R.layout.item_filter,
            parent,
            false
        )
    )

    fun setSelectedPosition(pos: Int) {
        selectedPosition = pos
    }

    override fun getItemCount(): Int {
        return filters.size
    }


}
