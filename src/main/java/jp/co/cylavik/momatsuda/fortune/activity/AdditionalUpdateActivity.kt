/*
 * Preview for hot menus. Monthly members get the result button like buyers, and each topic line
 * gains guidance about its opening day or about membership. Everything else is inherited from
 * PreResultActivity.
 */
package jp.co.cylavik.momatsuda.fortune.activity

import jp.co.cylavik.momatsuda.fortune.commons.CommonMethods

/**
 * The preview of a "hot" menu, whose topics open day by day; a monthly member opens its result
 * like a buyer.
 */
class AdditionalUpdateActivity : PreResultActivity() {
    override val inductionViewName get() = "AdditionalUpdateInduction"

    override val isOpen get() = super.isOpen || CommonMethods.isMonthlyContracted(spm)

    /** As on TopActivity: the days until a topic opens, else the membership prompt. */
    override fun guidance(index: Int, openedAt: String): String {
        val days = getSubMenuOpenedAtDifferenceDays(openedAt)
        return when {
            isPurchased -> ""
            // A topic that opens in 3 days shows 3 before the days-later text. Topics that are
            // already open fall through to the membership check.
            days > 0 -> days.toString() + "日後公開"
            index == 0 || CommonMethods.isMonthlyContracted(spm) -> ""
            else -> "月額会員登録で閲覧可能"
        }
    }
}
