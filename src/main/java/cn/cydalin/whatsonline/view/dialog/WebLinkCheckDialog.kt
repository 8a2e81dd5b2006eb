package cn.cydalin.whatsonline.view.dialog

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import cn.cydalin.whatsonline.R

/**
 * Shows the state of a web session check: one message, and a progress indicator while the check
 * is under way.
 */
class WebLinkCheckDialog(activity: Activity) : Dialog(activity) {

    init {
        setContentView(R.layout.dialog_web_link_check)
    }

    fun showLoading() {
        show(true, context.getString(R.string.web_link_check_loading))
    }

    fun showNextCheckTime(time: Long) {
        show(false, context.getString(R.string.web_link_check_next_time, formatTime(time)))
    }

    fun showCheckingTime(time: Long) {
        show(true, context.getString(R.string.web_link_check_checking, formatTime(time)))
    }

    fun showCheckFinish() {
        show(false, context.getString(R.string.web_link_check_finish))
    }

    fun showRelink() {
        show(false, context.getString(R.string.web_link_check_relink))
    }

    fun showError() {
        show(false, context.getString(R.string.web_link_check_error))
    }

    private fun show(loading: Boolean, message: String) {
        findViewById<ProgressBar>(R.id.pbWebLinkCheck).visibility = if (loading) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tvWebLinkCheckMessage).text = message
        show()
    }

    /** Milliseconds left as mm:ss, counting a started second as whole. */
    private fun formatTime(time: Long): String {
        val seconds = (time + 999) / 1000
        return String.format("%02d:%02d", seconds / 60, seconds % 60)
    }
}
