/*
 * Declares one callback, adLoad, that hands its implementer a single boolean.
 */
package com.cyvelia.widgetphotoframe.datalayers.serverad

interface OnAdLoaded {
    fun adLoad(value: Boolean)
}
