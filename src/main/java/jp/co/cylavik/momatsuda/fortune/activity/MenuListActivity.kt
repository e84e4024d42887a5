/*
 * Builds one list of menu title rows for the section chosen in spm.shownMenuListCategory. Each
 * section picks its own filter, sort field and direction, drops unreleased menus and marks rows
 * the newest profile already bought. A tap opens the preview through openPreResult.
 */
package jp.co.cylavik.momatsuda.fortune.activity

import android.os.Bundle
import android.widget.LinearLayout
import io.realm.Sort
import jp.co.cylavik.momatsuda.fortune.Prefix
import jp.co.cylavik.momatsuda.fortune.R
import jp.co.cylavik.momatsuda.fortune.make.classes.makeMenuTitle

/**
 * Every released menu of the Top section or category in spm.shownMenuListCategory, in the Top
 * screen's order; a tap opens the menu's preview.
 */
class MenuListActivity : CustomActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        openScreen(R.layout.activity_menu_list, "メニュー一覧")
        val category = spm.shownMenuListCategory
        // The categories of TopActivity's premium lists.
        val premium = mapOf("love" to "不倫 恋愛 復縁 片想い 2人の宿縁 官能 恋の行方 苦しい恋 あの人の気持ち",
                "marriage" to "結婚 出会い", "life" to "仕事 人生")[category]?.split(" ")
        val sortField = if (category == "free" || premium != null) "orderNum" else "openedAt"
        // The free, additional and special sections list the highest value first.
        val order = if (category in listOf("free", "additional", "special")) Sort.DESCENDING else Sort.ASCENDING
        val profiles = realmManager.getProfile()
        for (menu in realmManager.getContentsInfo("MTD").sort(sortField, order)) {
            val isShown = when {
                category == "free" -> menu.category.contains("完全無料") || menu.category.contains("限定無料")
                category == "additional" -> menu.flags.contains("hot") && menu.price != "0"
                category == "special" -> menu.flags.contains("popular")
                // A premium section needs the recommend flag plus any one of its space-separated
                // words inside the menu's category text.
                premium != null -> menu.flags.contains("recommend") && premium.any { menu.category.contains(it) }
                else -> menu.category.contains(category)
            }
            if (!isShown || !menu.checkMenuReleased()) continue
            val isPurchase = profiles.isNotEmpty() && realmManager.getAppraisalHistoryFound("MTD", menu.itemcd, profiles.last()!!.id)
            findViewById<LinearLayout>(R.id.menuList).addView(makeMenuTitle(spm, this, idManager, menu, Prefix.displaySize.x, true, isPurchase, false, 0, 0) {
                // The profiles are read again at tap time rather than reusing the list taken
                // above.
                openPreResult(menu.itemcd, realmManager.getProfile(), "MenuList")
            })
        }
    }
}
