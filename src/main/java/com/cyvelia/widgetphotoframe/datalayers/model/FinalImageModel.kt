package com.cyvelia.widgetphotoframe.datalayers.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A picked image: its file path and its place in the selection order.
 */
class FinalImageModel(var path: String?, val position: Int) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
        dest.writeInt(position)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<FinalImageModel> {
        override fun createFromParcel(source: Parcel) = FinalImageModel(source.readString(), source.readInt())

        override fun newArray(size: Int) = arrayOfNulls<FinalImageModel>(size)
    }
}
