/*
 * A RecyclerView that switches between itself and a separate empty view as its adapter's item
 * count moves to and from zero. setAdapter moves one data observer from the old adapter to the new
 * one, and every observed change runs updateEmptyView. setEmptyData fills the first TextView and
 * ImageView found inside the empty view. It also sets a loading flag that keeps the empty view
 * hidden.
 */
package com.common.module.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows the given empty view, with its text and image, while the adapter holds no items.
 */
class CustomRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    private var emptyView: View? = null
    /**
     * While true, the empty view stays hidden even with no items.
     */
    private var isLoading = false

    /**
     * Only whole-change, insert and remove events are observed, since item changes and moves leave
     * the count as it was.
     */
    private val observer = object : AdapterDataObserver() {
        override fun onChanged() = updateEmptyView()
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = updateEmptyView()
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = updateEmptyView()
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        // Unregistering from the old adapter first stops it from calling back into this view once
        // it is replaced.
        this.adapter?.unregisterAdapterDataObserver(observer)
        super.setAdapter(adapter)
        adapter?.registerAdapterDataObserver(observer)
        updateEmptyView()
    }

    fun setEmptyView(view: View?) {
        emptyView = view
        updateEmptyView()
    }

    fun setEmptyData(text: String, isLoading: Boolean) {
        this.isLoading = isLoading
        findChild(TextView::class.java)?.text = text
        updateEmptyView()
    }

    fun setEmptyData(text: String, imageRes: Int, isLoading: Boolean) {
        findChild(ImageView::class.java)?.setImageResource(imageRes)
        setEmptyData(text, isLoading)
    }

    /**
     * Searches depth first, starting with the empty view itself. It returns the first match in
     * child order, or null when there is no empty view or no match.
     */
    private fun <T : View> findChild(type: Class<T>, view: View? = emptyView): T? {
        if (type.isInstance(view)) return type.cast(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) findChild(type, view.getChildAt(i))?.let { return it }
        return null
    }

    private fun updateEmptyView() {
        val empty = (adapter?.itemCount ?: 0) == 0
        emptyView?.visibility = if (empty && !isLoading) View.VISIBLE else View.GONE
        // An empty list hides itself whatever isLoading says. For example, 0 items with isLoading
        // true leaves both views gone.
        visibility = if (empty) View.GONE else View.VISIBLE
    }
}
