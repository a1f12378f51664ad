package com.cyvelia.widgetphotoframe.datalayers.model

import android.graphics.Bitmap

/**
 * One filter preview: path holds the filtered bitmap itself.
 */
class FilterModel(val path: Bitmap)
