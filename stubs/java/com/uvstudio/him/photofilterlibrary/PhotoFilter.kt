// Stands in for the photo filter library (com.uvstudio.him.photofilterlibrary.PhotoFilter, not served): fifteen colour
// filters, each drawing the bitmap through its own ColorMatrix into a new bitmap.
package com.uvstudio.him.photofilterlibrary

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint

class PhotoFilter {

    fun one(context: Context, bitmap: Bitmap) = filter(bitmap, saturation(0f))

    fun two(context: Context, bitmap: Bitmap) = filter(bitmap, saturation(0f).then(scale(1.07f, 0.95f, 0.8f)))

    fun three(context: Context, bitmap: Bitmap) = filter(bitmap, ColorMatrix(floatArrayOf(
        -1f, 0f, 0f, 0f, 255f,
        0f, -1f, 0f, 0f, 255f,
        0f, 0f, -1f, 0f, 255f,
        0f, 0f, 0f, 1f, 0f)))

    fun four(context: Context, bitmap: Bitmap) = filter(bitmap, saturation(1.8f))

    fun five(context: Context, bitmap: Bitmap) = filter(bitmap, scale(1.12f, 1f, 0.85f))

    fun six(context: Context, bitmap: Bitmap) = filter(bitmap, scale(0.85f, 1f, 1.15f))

    fun seven(context: Context, bitmap: Bitmap) = filter(bitmap, contrast(1.4f))

    fun eight(context: Context, bitmap: Bitmap) = filter(bitmap, offset(40f))

    fun ten(context: Context, bitmap: Bitmap) =
        filter(bitmap, saturation(0.5f).then(scale(1.1f, 1f, 0.8f)).then(contrast(0.85f)))

    fun eleven(context: Context, bitmap: Bitmap) = filter(bitmap, contrast(0.7f).then(offset(25f)))

    fun twelve(context: Context, bitmap: Bitmap) = filter(bitmap, scale(1.2f, 0.9f, 1.05f))

    fun thirteen(context: Context, bitmap: Bitmap) = filter(bitmap, scale(0.9f, 1.15f, 0.9f))

    fun fourteen(context: Context, bitmap: Bitmap) = filter(bitmap, saturation(0f).then(contrast(1.6f)))

    fun fifteen(context: Context, bitmap: Bitmap) = filter(bitmap, scale(0.7f, 0.7f, 0.7f))

    fun sixteen(context: Context, bitmap: Bitmap) = filter(bitmap, ColorMatrix(floatArrayOf(
        0f, 0f, 1f, 0f, 0f,
        0f, 1f, 0f, 0f, 0f,
        1f, 0f, 0f, 0f, 0f,
        0f, 0f, 0f, 1f, 0f)))

    private fun filter(source: Bitmap, matrix: ColorMatrix): Bitmap {
        val result = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        Canvas(result).drawBitmap(source, 0f, 0f, Paint().apply { colorFilter = ColorMatrixColorFilter(matrix) })
        return result
    }

    private fun saturation(value: Float) = ColorMatrix().apply { setSaturation(value) }

    private fun scale(red: Float, green: Float, blue: Float) = ColorMatrix().apply { setScale(red, green, blue, 1f) }

    private fun contrast(value: Float) = offset(128f * (1f - value)).apply { preConcat(scale(value, value, value)) }

    private fun offset(value: Float) = ColorMatrix(floatArrayOf(
        1f, 0f, 0f, 0f, value,
        0f, 1f, 0f, 0f, value,
        0f, 0f, 1f, 0f, value,
        0f, 0f, 0f, 1f, 0f))

    private fun ColorMatrix.then(next: ColorMatrix) = apply { postConcat(next) }
}
