package com.cyvelia.widgetphotoframe.datalayers.model

/**
 * One tutorial entry; path is the video's android.resource uri.
 */
class TutorialModel(val title: String, val description: String, val path: String)
