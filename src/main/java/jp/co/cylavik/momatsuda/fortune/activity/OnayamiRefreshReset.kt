package jp.co.cylavik.momatsuda.fortune.activity

/**
 * Clears the busy flag so the next refresh can start.
 */
class OnayamiRefreshReset(holder: OnayamiRefreshAction) : () -> Unit {

    val holder = holder

    override fun invoke() {
        holder.isOnayamiRefleshing.element = false
    }

}
