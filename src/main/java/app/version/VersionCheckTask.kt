/*
 * Fetches the app's store page on a background thread with Jsoup, finds the divs whose text is
 * "updated" or "current version", and reads the first span under each one's parent. doInBackground
 * reduces the outcome to an integer result code and leaves the version and the formatted date in
 * fields. onPostExecute then runs on the main thread, reads those fields and calls the matching
 * VersionListener method, passing the VersionCallback through unchanged.
 */
package app.version

import android.content.pm.PackageInfo
import android.os.AsyncTask
import android.os.Build
import ad.display.formatUpdateDate
import com.cyvelia.widgetphotoframe.datalayers.retrofit.RetrofitProvider.SERVER_URL_PROPERTY
import org.jsoup.HttpStatusException
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import java.io.IOException
import java.net.UnknownHostException

class VersionCheckTask(
    private val mResultInterface: VersionListener,
    private val packageInfo: PackageInfo,
    private val mVersionCall: VersionCallback
) : AsyncTask<String?, Int?, Int?>() {
    /**
     * Result codes handed from doInBackground to onPostExecute, which maps resultOk,
     * resultNetworkError, resultUpdate, resultUnpublished and resultUnknown to onVersionFound,
     * onNetworkError, onIgnored, onUnpublished and onStoreError.
     */
    private var resultOk = 0
    private val resultUpdate = 1
    private val resultNetworkError = 2
    private val resultUnpublished = 3
    private val resultUnknown = 4

    /**
     * Written by doInBackground and read by onPostExecute, which AsyncTask runs only after
     * doInBackground returns. Both stay null when the page lacks the matching label or span.
     */
    private var currentVersion: String? = null
    private var lastUpdated: String? = null

    /**
     * Matches the whole string: exactly five characters with a digit in the middle. So "1.2.3"
     * matches, while "1.10.2" (six characters) does not.
     */
    private fun isVersionNumber(v: String): Boolean {
        val regex = Regex("..[0-9]..")
        return v.matches(regex)
    }

    /**
     * Runs off the main thread and does not read its varargs. It returns a result code for the
     * network and HTTP failures caught below.
     */
    override fun doInBackground(vararg notused: String?): Int? {
        return try {
            // Reads the "updated" and "current version" entries from the app's store page
            val doc = Jsoup.connect((System.getProperty(SERVER_URL_PROPERTY)?.plus("store/apps/details?id=") ?: "https://play.google.com/store/apps/details?id=") + packageInfo.packageName).get()!!

            val divs = doc.getElementsByTag("div")
            var updated: Element? = null
            var version: Element? = null

            var found = 0
            // Collection.parallelStream exists only from API 24 (N), so older devices scan the
            // divs with a plain loop that stops once both labels have been counted. The comparison
            // is exact and case-sensitive against the div's whole text.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                for (element in divs) {
                    when {
                        "updated" == element.text() -> {
                            updated = element.parent()
                            found++
                        }
                        "current version" == element.text() -> {
                            version = element.parent()
                            found++
                        }
                    }

                    if (found == 2) {
                        break
                    }
                }
            } else {
                divs.parallelStream().forEach { element ->
                    if ("updated" == element.text()) {
                        updated = element.parent()
                        found++
                    }
                    if ("current version" == element.text()) {
                        version = element.parent()
                        found++
                    }

                    if (found == 2) {
                        return@forEach
                    }
                }
            }

            // Each label's parent holds the value in its first span. The value is null when the
            // label was not found or its parent holds no span.
            var dateApp = updated?.getElementsByTag("span")?.firstOrNull()?.text()
            currentVersion = version?.getElementsByTag("span")?.firstOrNull()?.text()

            // lastUpdated is assigned only when a date span was found, so a page without one
            // leaves it null.
            if (dateApp != null) lastUpdated = formatUpdateDate(dateApp)

            // A found version gives resultOk when a date was formatted and resultUnknown when it
            // was not. No version at all is treated as an unpublished app.
            if (currentVersion != null) {
                when {
                    lastUpdated == null -> {
                        resultUnknown
                    }
                    lastUpdated != null -> {
                        resultOk
                    }
                    currentVersion == null || isVersionNumber(currentVersion!!) -> {
                        resultOk
                    }
                    else -> {
                        resultUnknown
                    }
                }
            } else {
                resultUnpublished
            }
        } catch (e: UnknownHostException) {
            // UnknownHostException and HttpStatusException are both IOExceptions, so their catches
            // must come before the general one to be reached. A missing host counts as a network
            // error and an HTTP error status as an unpublished app.
            resultNetworkError
        } catch (e: HttpStatusException) {
            resultUnpublished
        } catch (e: IOException) {
            resultNetworkError
        }
    }

    override fun onPostExecute(result: Int?) {
        // For resultOk, the version is only tested for being numeric once its dots are removed,
        // and the parsed number is discarded. "1.2.3" becomes "123", parses, and is passed on
        // unchanged; text that fails to parse, or an empty or null version, is sent as "0". A null
        // result matches no branch, so no listener method runs.
        when {
            result != null && result == resultOk -> {
                if (!currentVersion.isNullOrEmpty()) {
                    try {
                        currentVersion!!.replace(".", "").toInt()
                        mResultInterface.onVersionFound(packageInfo, currentVersion, lastUpdated, mVersionCall)
                    } catch (e: NumberFormatException) {
                        mResultInterface.onVersionFound(packageInfo, "0", lastUpdated, mVersionCall)
                    }
                } else mResultInterface.onVersionFound(packageInfo, "0", lastUpdated, mVersionCall)
            }
            result != null && result == resultNetworkError -> {
                mResultInterface.onNetworkError(packageInfo, mVersionCall)
            }
            result != null && result == resultUpdate -> {
                mResultInterface.onIgnored(packageInfo, mVersionCall)
            }
            result != null && result == resultUnpublished -> {
                mResultInterface.onUnpublished(packageInfo, mVersionCall)
            }
            result != null && result == resultUnknown -> {
                mResultInterface.onStoreError(packageInfo, mVersionCall)
            }
        }
    }


}
