/*
 * True while categoryTitleViewTags has no entry at index tag yet; for example, size 2 with tag 2
 * gives true.
 */
package jp.co.cylavik.momatsuda.fortune.activity

class CategoryTagCondition(private val clickListener: CategoryMenuClickListener, private val tag: Int) : () -> Boolean {

    override fun invoke(): Boolean = clickListener.activity.categoryTitleViewTags.size < (tag+1)

}
