package contract

/**
 * The screen that shows the answers of OnlineSessionCheckPresenter.
 */
interface SessionCheckView {
    fun checkResult(hasSession: Boolean, nextTime: Long, nowTime: Long, refreshing: Boolean)

    fun setNetError(message: String?)
}
