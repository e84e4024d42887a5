package jp.co.cylavik.momatsuda.fortune.activity

/**
 * True while categoryTitleViewTags has no entry at index tag; tag 2 needs size 3.
 */
class CategoryTagCondition(private val holder: CategoryMenuClickListener, private val tag: Int) : () -> Boolean {

    override fun invoke(): Boolean = holder.activity.categoryTitleViewTags.size < (tag+1)

}
