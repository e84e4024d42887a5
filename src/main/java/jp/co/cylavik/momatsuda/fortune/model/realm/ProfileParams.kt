/*
 * RealmManager.saveProfile sets id to one more than the highest stored id, so the newest profile
 * has the largest id.
 */
package jp.co.cylavik.momatsuda.fortune.model.realm

import io.realm.RealmObject

/**
 * A registered profile; birthdays are yyyyMMdd. The target fields are the partner's.
 */
open class ProfileParams : RealmObject() {
    var id: Int = 0
    var fullName: String = ""
    var birthday: String = ""
    var gender: String = ""
    var targetFullName: String = ""
    var targetBirthday: String = ""
    var targetGender: String = ""
}
