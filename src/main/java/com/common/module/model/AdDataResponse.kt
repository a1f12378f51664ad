/*
 * Holds a parsed ad-server reply: an error flag, a privacy address, optional app-change details
 * and groups of advertised apps. Each field stays null when the reply omits it.
 */
package com.common.module.model

class AdDataResponse {
    var isError: Boolean? = null
    var privacyUrl: String? = null
    var changeStatus: ChangeStatus? = null
    var data: List<Data>? = null

    class Data {
        var adsOfThisCategory: List<AdsOfThisCategory>? = null
    }

    class ChangeStatus {
        var appLogo: String? = null
        var description: String? = null
        var buttonText: String? = null
        var playStoreUrl: String? = null
    }
}
