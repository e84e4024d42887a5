/*
 * Read per itemcd in id order. makeSubMenu shows the title and body, and in trial mode it locks
 * rows whose id is Prefix.partlyMaxIndexNumber or higher.
 */
package jp.co.cylavik.momatsuda.fortune.model.realm

import io.realm.RealmObject

/**
 * One row of a fetched result.
 */
open class ResultSubMenuParams : RealmObject() {
    var id: Int = 0
    var itemcd: String = ""
    var title: String = ""
    var body: String = ""
    var cardId: Int = 0
    var imageUrl: String = ""
    var imageMarginLeft: Int = 0
    var imageMarginTop: Int = 0
    var imageMode: Int = 0
    var imageWidth: Int = 0
    var imageHeight: Int = 0
}
