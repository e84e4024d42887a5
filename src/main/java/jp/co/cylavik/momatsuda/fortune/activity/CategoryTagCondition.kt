package jp.co.cylavik.momatsuda.fortune.activity

/**
 * True while categoryTitleViewTags has no entry at index tag; tag 2 needs size 3.
 */
class CategoryTagCondition(holder: CategoryMenuClickListener, tag: Int) : () -> Boolean {

    private val holder = holder
    private val tag = tag

    override fun invoke(): Boolean = holder.activity.categoryTitleViewTags.size < (tag+1)

}
