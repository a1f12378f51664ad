package app.callback

/**
 * Receives the position of the collection row whose delete or add/update button was tapped.
 */
interface CollectionListener {
    fun onDeleteClick(position: Int)
    fun onAddUpdateClick(position: Int)
}
