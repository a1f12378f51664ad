package com.cyvelia.widgetphotoframe.datalayers.model

import android.graphics.Bitmap

/**
 * One filter preview: the filtered bitmap itself.
 */
class FilterModel(val bitmap: Bitmap)
