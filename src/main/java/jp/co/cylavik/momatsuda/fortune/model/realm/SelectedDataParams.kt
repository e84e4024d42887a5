/*
 * Only one row is stored; when none exists, getSelectedData returns an unsaved default with empty
 * strings and index -1.
 */
package jp.co.cylavik.momatsuda.fortune.model.realm

import io.realm.RealmObject

/**
 * The menu the user is on and the screen that led there.
 */
open class SelectedDataParams : RealmObject() {
    var appCode: String = ""
    var itemcd: String = ""
    var beforeViewName: String = ""
    var selectedAppraisalHistoryIndexNumber: Int = -1
}
