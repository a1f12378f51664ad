/*
 * Lists tutorials by title and description in a RecyclerView, and tapping a row opens
 * TutorialPreviewActivity for that tutorial. The list is kept as it was passed in and has no
 * setter, so the adapter shows whatever the given ArrayList holds.
 */
package app.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cyvelia.widgetphotoframe.R
import com.cyvelia.widgetphotoframe.activities.TutorialPreviewActivity
import com.cyvelia.widgetphotoframe.datalayers.model.TutorialModel
import kotlinx.android.synthetic.main.item_tutorial.view.*

class TutorialAdapter(
    val context: Context,
    lstTutorialVideo: ArrayList<TutorialModel>
) : RecyclerView.Adapter<TutorialAdapter.TutorialViewHolder>() {

    private val tutorials: ArrayList<TutorialModel> = lstTutorialVideo

    inner class TutorialViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(holder: TutorialViewHolder, position: Int) {

        with(holder.itemView) {
            tvTutorialTitle.text = tutorials[position].title
            tvDescription.text = tutorials[position].description

            setOnClickListener {
                // Sends the tutorial's path under "imagePath" and its title under "imagesList";
                // the receiving activity has to read those same keys.
                this@TutorialAdapter.context.startActivity(Intent(this@TutorialAdapter.context, TutorialPreviewActivity::class.java).putExtra("imagePath", tutorials[position].path).putExtra("imagesList", tutorials[position].title))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewtype: Int) =
        TutorialViewHolder(LayoutInflater.from(context).inflate(R.layout.item_tutorial, parent, false))

    override fun getItemCount() = tutorials.size
}
