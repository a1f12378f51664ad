package app.callback

/**
 * Notified with the position of the filter preview the user tapped.
 */
interface FilterListener {
    fun onFilterSelected(position: Int)
}
