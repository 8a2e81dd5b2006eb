package mt.cydalin.baselibrary.utils.klog

import android.util.Log

object KLog {
    private const val TAG = "KLog"

    fun d(msg: String) {
        d(TAG, msg)
    }

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
