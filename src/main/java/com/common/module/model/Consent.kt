/*
 * Mirrors the consent text reply. data.account carries the dialog's title, body texts, three
 * button labels, a learn-more label and a privacy address, all nullable.
 */
package com.common.module.model

class Consent {
    var data: Data? = null

    class Data {
        var account: Account? = null
    }

    class Account {
        var title: String? = null
        var careData: String? = null
        var askContinueData: String? = null
        var description: String? = null
        var button1: String? = null
        var button2: String? = null
        var button3: String? = null
        var learnMore: String? = null
        var urlPp: String? = null
    }
}
