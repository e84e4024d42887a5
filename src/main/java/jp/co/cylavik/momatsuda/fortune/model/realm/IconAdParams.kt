/*
 * makeIconAd loads the image by projectName, opens the store page for packageName and uses name as
 * the content description.
 */
package jp.co.cylavik.momatsuda.fortune.model.realm

import io.realm.RealmObject

/**
 * One of the vendor's other apps, shown as an icon ad.
 */
open class IconAdParams : RealmObject() {
    var name: String = ""
    var packageName: String = ""
    var projectName: String = ""
}
