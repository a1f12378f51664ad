/*
 * Runs a store-page version check for a package and turns its outcome into one
 * VersionCallback.reportResult call. checkVersion starts a VersionCheckTask whose onPostExecute
 * calls back into this object as its VersionListener. Each listener method forwards to the
 * matching VersionReporter method, also implemented here, which makes the final report. The
 * ignored outcome ends without any report.
 */
package app.version

import android.content.Context
import android.content.pm.PackageInfo

class VersionChecker(private val context: Context) : VersionListener, VersionReporter {
    /**
     * Both point at this instance, so the task's results and the reporting steps stay in one
     * object.
     */
    private val reporter: VersionReporter = this
    private val listener: VersionListener = this

    /**
     * A new task is built for each call because an AsyncTask instance can be executed only once.
     */
    fun checkVersion(packageInfo: PackageInfo, versionCall: VersionCallback) {
        val task =
            VersionCheckTask(listener, packageInfo, versionCall)
        task.execute()
    }

    override fun onVersionFound(
        packageInfo: PackageInfo,
        version: String?,
        lastUpdated: String?,
        versionCall: VersionCallback
    ) {
        // VersionComparator's boolean chooses the path: true reports an available update and false
        // a plain version.
        val comparatorResult =
            VersionComparator.checkUpdate(context, packageInfo, version, lastUpdated)
        if (comparatorResult) reporter.reportUpdateAvailable(
            packageInfo,
            version,
            lastUpdated,
            versionCall
        )
        else reporter.reportVersion(packageInfo, version, lastUpdated, versionCall)
    }

    override fun onIgnored(packageInfo: PackageInfo, versionCall: VersionCallback) {
        reporter.ignoreResult(packageInfo, versionCall)
    }

    override fun onUnpublished(packageInfo: PackageInfo, versionCall: VersionCallback) {
        reporter.reportUnpublished(packageInfo, versionCall)
    }

    override fun onNetworkError(packageInfo: PackageInfo, versionCall: VersionCallback) {
        reporter.reportNetworkError(packageInfo, versionCall)
    }

    override fun onStoreError(packageInfo: PackageInfo, versionCall: VersionCallback) {
        reporter.reportStoreError(packageInfo, versionCall)
    }

    override fun reportVersion(
        packageInfo: PackageInfo,
        version: String?,
        lastUpdated: String?,
        versionCall: VersionCallback
    ) {
        versionCall.reportResult(packageInfo, version, lastUpdated, false)
    }


    override fun reportUpdateAvailable(
        packageInfo: PackageInfo,
        version: String?,
        lastUpdated: String?,
        versionCall: VersionCallback
    ) {
        versionCall.reportResult(packageInfo, version, lastUpdated, true)
    }

    override fun ignoreResult(packageInfo: PackageInfo, versionCall: VersionCallback) {
        // An ignored result is not passed on to the callback
    }

    /**
     * Error outcomes report an empty version and put a marker string ("Unpublished",
     * "NetworkError" or "StoreError") in the lastUpdated slot, with no update flagged.
     */
    override fun reportUnpublished(packageInfo: PackageInfo, versionCall: VersionCallback) {
        versionCall.reportResult(packageInfo, "", "Unpublished", false)
    }

    override fun reportNetworkError(packageInfo: PackageInfo, versionCall: VersionCallback) {
        versionCall.reportResult(packageInfo, "", "NetworkError", false)
    }

    override fun reportStoreError(packageInfo: PackageInfo, versionCall: VersionCallback) {
        versionCall.reportResult(packageInfo, "", "StoreError", false)
    }
}
