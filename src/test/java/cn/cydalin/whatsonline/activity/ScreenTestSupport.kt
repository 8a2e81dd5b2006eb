package cn.cydalin.whatsonline.activity

import android.content.Context
import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the main looper, where coroutines and Rx post their results, until the condition holds. */
fun waitUntil(timeoutMs: Long = 5000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        assertTrue("condition not met in $timeoutMs ms", System.currentTimeMillis() < end)
        Thread.sleep(50)
    }
}

/** The web-login code that the login screen (not in this part) saves. */
fun saveWebLoginCode(code: String) {
    RuntimeEnvironment.getApplication().getSharedPreferences("save_utils", Context.MODE_PRIVATE)
        .edit().putString("user_web_login_code", code).commit()
}
