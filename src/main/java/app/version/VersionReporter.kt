/*
 * Declares the final reporting steps of a version check: an update-available or plain version
 * report, three error reports, and an ignore step. VersionChecker implements it alongside
 * VersionListener.
 */
package app.version

import android.content.pm.PackageInfo

interface VersionReporter {
    fun reportNetworkError(packageInfo: PackageInfo, versionCall: VersionCallback)
    fun reportStoreError(packageInfo: PackageInfo, versionCall: VersionCallback)
    fun reportUnpublished(packageInfo: PackageInfo, versionCall: VersionCallback)
    fun ignoreResult(packageInfo: PackageInfo, versionCall: VersionCallback)
    fun reportUpdateAvailable(
        packageInfo: PackageInfo,
        version: String?,
        lastUpdated: String?,
        versionCall: VersionCallback
    )

    fun reportVersion(
        packageInfo: PackageInfo,
        version: String?,
        lastUpdated: String?,
        versionCall: VersionCallback
    )
}
