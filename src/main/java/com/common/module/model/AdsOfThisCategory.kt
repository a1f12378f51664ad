/*
 * One advertised app: its name, logo address and store page address, each possibly null.
 */
package com.common.module.model

class AdsOfThisCategory {
    var appName: String? = null
    var appLogo: String? = null
    var playStoreUrl: String? = null
}
