/*
 * Receives the classified outcome of a store-page check from VersionCheckTask, one method per
 * outcome, each carrying the package and the callback that gets the final report.
 */
package app.version

import android.content.pm.PackageInfo

interface VersionListener {
    fun onVersionFound(
        packageInfo: PackageInfo,
        version: String?,
        lastUpdated: String?,
        versionCall: VersionCallback
    )

    fun onIgnored(packageInfo: PackageInfo, versionCall: VersionCallback)
    fun onUnpublished(packageInfo: PackageInfo, versionCall: VersionCallback)
    fun onNetworkError(packageInfo: PackageInfo, versionCall: VersionCallback)
    fun onStoreError(packageInfo: PackageInfo, versionCall: VersionCallback)
}
