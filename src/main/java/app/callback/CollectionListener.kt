package app.callback

/**
 * Listener receiving the position of a collection row whose delete or add/update button was tapped.
 */
interface CollectionListener {
    fun onDeleteClick(position: Int)
    fun onAddUpdateClick(position: Int)
}
