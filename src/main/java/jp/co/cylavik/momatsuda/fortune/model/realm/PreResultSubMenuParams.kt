/*
 * Read per itemcd in id order; subMenuTitle becomes the title of any result row whose own title is
 * empty.
 */
package jp.co.cylavik.momatsuda.fortune.model.realm

import io.realm.RealmObject

/**
 * One topic of a menu's pre-result, opening at openedAt.
 */
open class PreResultSubMenuParams : RealmObject() {
    var id: Int = 0
    var itemcd: String = ""
    var subMenuTitle: String = ""
    var openedAt: String = ""
}
