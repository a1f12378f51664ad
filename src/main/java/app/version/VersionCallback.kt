/*
 * Receives a version check's outcome, including whether an update is available.
 */
package app.version

import android.content.pm.PackageInfo

interface VersionCallback {
    fun reportResult(
        packageInfo: PackageInfo,
        version: String?,
        lastUpdated: String?,
        isUpdateAvailable: Boolean
    )
}
