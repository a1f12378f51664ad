// Stands in for the device's media store (Android's MediaStore provider, authority "media", absent under Robolectric):
// every photo or video file under `folder` is a row, each directory a bucket; queries on content://media/external/...
// run as SQL over those rows, a trailing number in the uri picks one row by _id.
package stubs.media

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.media.MediaMetadataRetriever
import android.net.Uri
import java.io.File

class MediaStoreStub : ContentProvider() {

    companion object {
        lateinit var folder: File
        private val mimeTypes = mapOf(
            "jpg" to "image/jpeg", "jpeg" to "image/jpeg", "png" to "image/png", "gif" to "image/gif",
            "webp" to "image/webp", "bmp" to "image/bmp", "mp4" to "video/mp4", "3gp" to "video/3gpp",
            "webm" to "video/webm", "mkv" to "video/x-matroska"
        )
    }

    private val db = SQLiteDatabase.create(null)

    override fun onCreate(): Boolean {
        db.execSQL(
            "CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, bucket_id INTEGER," +
                " bucket_display_name TEXT, mime_type TEXT, media_type INTEGER, duration INTEGER," +
                " date_added INTEGER, date_modified INTEGER)"
        )
        return true
    }

    override fun query(
        uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?
    ): Cursor {
        // Rows are rebuilt on each query, so _id follows that moment's sorted file order. Adding
        // or removing a file shifts later ids, while MediaStore keeps a row's id.
        db.delete("files", null, null)
        folder.walk().filter { it.isFile && it.extension.lowercase() in mimeTypes }.sorted().forEach { file ->
            val mime = mimeTypes.getValue(file.extension.lowercase())
            val video = mime.startsWith("video/")
            db.insert("files", null, ContentValues().apply {
                put("_data", file.absolutePath)
                put("_display_name", file.name)
                put("bucket_id", file.parentFile!!.absolutePath.lowercase().hashCode())
                put("bucket_display_name", file.parentFile!!.name)
                put("mime_type", mime)
                put("media_type", if (video) 3 else 1)
                put("duration", if (video) duration(file) else 0L)
                // Both dates come from the file's modified time, while MediaStore sets date_added
                // when it first indexes the file.
                put("date_added", file.lastModified() / 1000)
                put("date_modified", file.lastModified() / 1000)
            })
        }
        val where = listOfNotNull(
            selection?.let { "($it)" },
            uri.lastPathSegment?.toLongOrNull()?.let { "_id=$it" },
            mapOf("images" to "media_type=1", "video" to "media_type=3")[uri.pathSegments.getOrNull(1)]
        ).joinToString(" AND ").ifEmpty { null }
        // Read at once: the next query rebuilds the rows this cursor would otherwise read later.
        return db.query("files", projection, where, selectionArgs, null, null, sortOrder).also { it.count }
    }

    private fun duration(file: File) = MediaMetadataRetriever().run {
        setDataSource(file.absolutePath)
        extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0L
    }

    override fun getType(uri: Uri): String? = null

    /**
     * Inserts, updates and deletes all throw here, unlike MediaStore, which accepts writes.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException()

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int =
        throw UnsupportedOperationException()

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int =
        throw UnsupportedOperationException()
}
