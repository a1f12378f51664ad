package app.version

import ad.display.formatDate
import ad.display.parseDate
import android.content.Context
import android.content.pm.PackageInfo
import android.text.TextUtils
import java.util.LinkedList

/**
 * Update checks run in two modes: a segment-wise comparison when the store version's digits form a
 * positive number, else a comparison of update timestamps.
 */
object VersionComparator {

    /**
     * Compares the installed application's version with the store version.
     * A store version whose digits form a positive number is compared segment by segment,
     * otherwise the update timestamps are compared.
     *
     * For format like **1.2.3**   -> **123**
     * For format like **1.0.0.2** -> **1002**
     *
     * @param packageInfo   The package info. of the installed application
     * @param storeVersion  The store app version
     * @param storeUpdateTime The updated apps data timestamp
     * @return true if update needs to be done or false.
     */
    fun checkUpdate(mActivity: Context, packageInfo: PackageInfo, storeVersion: String?, storeUpdateTime: String?): Boolean {

        // versionName may be null; equal strings, including both null, short-circuit to "no
        // update".
        val installedVersion = packageInfo.versionName
        // lastUpdateTime is epoch milliseconds, carried as a string into the timestamp fallback.
        val installedUpdateTime = packageInfo.lastUpdateTime.toString()

        if (installedVersion == storeVersion) {
            return false
        } else {
            return isUpdateAvailable(installedVersion, storeVersion, installedUpdateTime, storeUpdateTime)
        }

    }

    /**
     * @param installedVersion  The installed application version
     * @param storeVersion      The store app version
     * @param installedUpdateTime The installed apps update time
     * @param storeUpdateTime The updated apps data timestamp
     * @return true if $storeVersion is after $installedVersion */
    private fun isUpdateAvailable(installedVersion: String?, storeVersion: String?, installedUpdateTime: String, storeUpdateTime: String?): Boolean {

        // Dots are stripped, so "1.2.3" gives 123. A non-numeric string, or one past Long range,
        // becomes 0 and so takes the timestamp path.
        val remoteVer: Long? = try {
            storeVersion?.replace(".", "")?.toLong()
        } catch (e: NumberFormatException) {
            0L
        }

        // Only a positive number reaches the segment comparison; 0 and negatives fall back to
        // timestamps, and so does an installed package without a version name.
        if (remoteVer!! > 0 && installedVersion != null) {
            // Trailing empty segments are dropped, so "1.2." splits to ["1", "2"].
            val installedSegments = installedVersion?.split("\\.".toRegex())
                    ?.dropLastWhile({ it.isEmpty() })
            val remoteSegments = storeVersion?.split("\\.".toRegex())
                    ?.dropLastWhile { it.isEmpty() }

            // Copied into mutable lists because compareSegments pads them in place.
            val installedList = LinkedList(installedSegments)
            val remoteList = LinkedList(remoteSegments)

            return compareSegments(installedList, remoteList)
        } else {
            return isNewerBuild(installedUpdateTime, storeUpdateTime)
        }
    }

    /**
     * The installed time is formatted with formatDate, then both sides go through parseDate so
     * they compare in one form. An unformattable installed time or any parse failure yields false.
     */
    private fun isNewerBuild(installedUpdateTime: String?, storeUpdateTime: String?): Boolean {

        var outDate = ""

        try {
            outDate = formatDate(installedUpdateTime?.toLong())
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }

        try {
            if (!TextUtils.isEmpty(outDate) && parseDate(storeUpdateTime) > parseDate(outDate)) {
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    private fun compareSegments(installedList: MutableList<String>, remoteList: MutableList<String>): Boolean {

        try {
            // A larger first segment on the store side decides immediately. Non-numeric first
            // segments fall through to the padding and prefix comparison.
            if (java.lang.Integer.parseInt(remoteList[0]) > java.lang.Integer.parseInt(installedList[0])) {
                return true
            }
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }

        // pad the shorter version with zero segments, and its shorter segments with a leading
        // zero: installed "1.9" and store "1.10.1" give installed ["1", "09", "0"]
        if (installedList.size > remoteList.size) {
            try {
                for (i in 0..installedList.size - 1 - 1) {
                    val nextLen = if (i <= remoteList.size - 1) remoteList[i].length else 0

                    val len = installedList[i].length
                    if (len > nextLen) {

                        for (x in 0..len - 1) {

                            if (x == nextLen) {
                                var differenceLen = nextLen - x

                                if (differenceLen < 0) differenceLen = 0
                                val newBuilder = if (i <= remoteList.size - 1) StringBuilder(remoteList[i]) else StringBuilder()

                                for (j in 0..differenceLen) {
                                    newBuilder.insert(0, "0")
                                }

                                if (nextLen == 0) {
                                    remoteList.add(newBuilder.toString())
                                } else
                                    remoteList[i] = newBuilder.toString()
                            }
                        }

                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else if (installedList.size < remoteList.size) {
            try {
                // Example: installed "1.2" and store "1.2.1" give installed ["1", "2", "0"].
                for (i in 0..remoteList.size - 1) {
                    val nextLen = if (i <= installedList.size - 1) installedList[i].length else 0
                    val len = remoteList[i].length
                    if (len > nextLen) {

                        for (x in 0..len - 1) {

                            if (x == nextLen) {
                                var differenceLen = nextLen - x

                                if (differenceLen < 0) differenceLen = 0
                                val newBuilder = if (i <= installedList.size - 1) StringBuilder(installedList[i]) else StringBuilder()

                                for (j in 0..differenceLen) {
                                    newBuilder.insert(0, "0")
                                }

                                if (nextLen == 0) {
                                    installedList.add(newBuilder.toString())
                                } else
                                    installedList[i] = newBuilder.toString()
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }


        // Only indices of installedList are compared; extra remote segments are never read.
        val size = installedList.size

        var installedTotal = 0
        var remoteTotal = 0

        // Totals concatenate digits segment by segment, e.g. ["1", "2", "1"] gives 1, then 12,
        // then 121. They are compared after each step. "1.2.0" against "1.2.1" returns true at 120
        // < 121.
        for (i in 0..size - 1) {
            try {
                if (i == 0) {
                    try {
                        // An unparseable installed segment keeps the previous installed total.
                        installedTotal = java.lang.Integer.parseInt(installedList[i])
                    } catch (e: Exception) {
                    }

                    remoteTotal = java.lang.Integer.parseInt(remoteList[i])

                } else {
                    try {
                        installedTotal = java.lang.Integer.parseInt(installedTotal.toString() + installedList[i])
                    } catch (e: Exception) {
                    }

                    // A failed remote parse, or an index past remoteList, keeps the previous
                    // remote total. The comparison below still runs.
                    remoteTotal = java.lang.Integer.parseInt(remoteTotal.toString() + remoteList[i])

                }
            } catch (e: Exception) {
                // we can ignore this, just means segments are probably missing..
            }

            if (installedTotal < remoteTotal) {
                return true
            }
            // A larger installed prefix decides against an update.
            if (installedTotal > remoteTotal) {
                return false
            }
        }
        // Reached when every prefix of the installed version equals the store's.
        return false
    }

}
