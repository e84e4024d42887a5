/*
 * RealmManager keeps a single row, replacing it on save and storing an empty default on the first
 * read.
 */
package jp.co.cylavik.momatsuda.fortune.model.realm

import io.realm.RealmObject

/**
 * The vendor's newest app notice; showAlertApps lists the packages that show it.
 */
open class NewAppInfoGeneratorParams : RealmObject() {
    var version: String = ""
    var type: String = ""
    var name: String = ""
    var packageName: String = ""
    var showAlertApps: String = ""
}
