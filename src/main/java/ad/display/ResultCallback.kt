package ad.display

/**
 * Results of the widget settings dialogs: flip interval, collection name, rotation and mode.
 */
interface ResultCallback {
    fun onIntervalSelected()
    fun onCollectionNamed(collName: String)
    fun onRotationSelected()
    fun onModeSelected()
}
