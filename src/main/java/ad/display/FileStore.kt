/*
 * Stores one text payload in the app's private data directory, under the name from
 * WidgetConfig.adDataFileName. It can overwrite, read back or delete that file, and it turns a
 * file path into a Uri that can be handed to an intent. Errors while writing or reading are
 * printed and swallowed.
 */
package ad.display

import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.IOException

object FileStore {

    fun deleteDataFile(context: Context) {
        val fdelete = File(context.applicationInfo.dataDir + "/" + WidgetConfig.adDataFileName)
        if (fdelete.exists()) {
            fdelete.delete()
        }
    }

    fun writeDataFile(context: Context, mJsonResponse: String) {
        try {
            // FileWriter without an append flag replaces the whole file, so each write keeps only
            // the latest payload.
            val file = FileWriter(context.applicationInfo.dataDir + "/" + WidgetConfig.adDataFileName)
            file.write(mJsonResponse)
            file.flush()
            file.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun readDataFile(context: Context): String {
        try {
            val file = File(context.applicationInfo.dataDir + "/" + WidgetConfig.adDataFileName)
            //read the data from the file into an inputstream and convert to a string
            val `is` = FileInputStream(file)
            // The buffer is sized by available() and filled by a single read.
            val size = `is`.available()
            val buffer = ByteArray(size)
            `is`.read(buffer)
            `is`.close()
            return String(buffer)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // A missing or unreadable file ends up here, so callers get an empty string rather than an
        // exception.
        return ""
    }

    fun getFileUri(path: String, context: Context): Uri? {
        val intentURI: Uri?
        val file = File(path)
        // File.length() is 0 for both an empty file and a missing one, so both return null.
        if (file.length() == 0L) {
            return null
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intentURI = FileProvider.getUriForFile(context, "com.cyvelia.widgetphotoframe.provider", file)
        } else {
            intentURI = Uri.fromFile(file)
        }
        return intentURI
    }
}
