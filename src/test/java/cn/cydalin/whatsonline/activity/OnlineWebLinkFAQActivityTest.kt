package cn.cydalin.whatsonline.activity

import android.widget.Button
import android.widget.TextView
import cn.cydalin.whatsonline.R
import cn.cydalin.whatsonline.view.dialog.WebLinkCheckDialog
import dx.cydalin.walogin.WhatsWebLoginActivity
import mt.cydalin.baselibrary.utils.ABTestUtils
import mt.cydalin.baselibrary.utils.SaveUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

/**
 * Runs against stubs/backend.py as scripts/test.sh starts it: checks of 3 s, a 60 s cooldown.
 */
@RunWith(RobolectricTestRunner::class)
class OnlineWebLinkFAQActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val code = UUID.randomUUID().toString()
    private lateinit var controller: ActivityController<OnlineWebLinkFAQActivity>

    @After
    fun tearDown() {
        ABTestUtils.uIFlag = false
        controller.destroy()
    }

    /** A call to the stand-in server, on the base URL the app uses. */
    private fun backend(path: String): String {
        val url = URL(app.getString(R.string.api_base_url) + path + "?code=" + code)
        val connection = url.openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        return connection.inputStream.use { it.readBytes().decodeToString() }
    }

    private fun start(loginFinished: Boolean): OnlineWebLinkFAQActivity {
        saveWebLoginCode(code)
        SaveUtils.saveUserWebLoginFinish(loginFinished)
        controller = Robolectric.buildActivity(OnlineWebLinkFAQActivity::class.java).setup()
        return controller.get()
    }

    private fun OnlineWebLinkFAQActivity.check() = findViewById<Button>(R.id.btnChckTo)

    private fun OnlineWebLinkFAQActivity.relink() = findViewById<Button>(R.id.btnRelink)

    private fun dialog() = ShadowDialog.getLatestDialog() as WebLinkCheckDialog

    private fun message() = dialog().findViewById<TextView>(R.id.tvWebLinkCheckMessage).text.toString()

    @Test
    fun checkOfALinkedCodeRunsToTheEndAndClosesTheScreen() {
        backend("admin/link")
        val activity = start(loginFinished = true)
        assertEquals(app.getString(R.string.online_check_txt), activity.check().text.toString())
        assertEquals(app.getString(R.string.online_solution_detail_1_1), activity.findViewById<TextView>(R.id.tvSolution1).text.toString())

        activity.check().performClick()
        assertEquals(app.getString(R.string.web_link_check_loading), message())
        waitUntil { SaveUtils.getUserWebLoginCheckWaitingTime() == 3000L }

        // The 3 s check is over by the poll 10 s later.
        waitUntil(15_000) { message() == app.getString(R.string.web_link_check_finish) }
        assertEquals(-1L, SaveUtils.getUserWebLogiCheckStartTime())
        waitUntil(5_000) { activity.isFinishing }
        assertFalse(dialog().isShowing)
    }

    @Test
    fun checkWhileTheServerCoolsDownShowsTheNextCheckTime() {
        backend("admin/link")
        backend("api/login/check")
        Thread.sleep(3_300)
        val activity = start(loginFinished = true)

        activity.check().performClick()
        val prefix = app.getString(R.string.web_link_check_next_time, "")
        waitUntil { message().startsWith(prefix.dropLast(1)) }
        assertTrue(message(), message().removePrefix(prefix.dropLast(1)).matches(Regex("0[01]:\\d\\d\\.")))
    }

    @Test
    fun droppedCodeAsksToRelinkAndClearsTheLogin() {
        backend("admin/unlink")
        val activity = start(loginFinished = true)

        activity.check().performClick()
        waitUntil { message() == app.getString(R.string.web_link_check_relink) }
        assertFalse(SaveUtils.isUserWebLoginFinish())
    }

    @Test
    fun closingTheDialogStopsTheCheck() {
        backend("admin/link")
        val activity = start(loginFinished = true)
        activity.check().performClick()
        waitUntil { SaveUtils.getUserWebLoginCheckWaitingTime() == 3000L }

        dialog().dismiss()
        // Past the 10 s poll, which would find the 3 s check over and close the screen.
        val end = System.currentTimeMillis() + 13_000
        waitUntil(15_000) { System.currentTimeMillis() > end }
        assertFalse(activity.isFinishing)
    }

    @Test
    fun unknownCodeShowsTheErrorAtTheFifthFailedAnswer() {
        val activity = start(loginFinished = true)
        activity.check().performClick()
        val end = System.currentTimeMillis() + 1_000
        waitUntil { System.currentTimeMillis() > end }
        assertEquals(app.getString(R.string.web_link_check_loading), message())

        // Four retries 10 s apart, each a failed answer, then the error.
        waitUntil(45_000) { message() == app.getString(R.string.web_link_check_error) }
    }

    @Test
    fun unfinishedLoginOpensWebLoginAndRelinkAsksForIt() {
        val activity = start(loginFinished = false)
        assertEquals(app.getString(R.string.online_relink), activity.check().text.toString())
        assertEquals(app.getString(R.string.online_solution_detail_1), activity.findViewById<TextView>(R.id.tvSolution1).text.toString())

        activity.check().performClick()
        val login = shadowOf(activity).nextStartedActivity
        assertEquals(WhatsWebLoginActivity::class.java.name, login.component!!.className)
        assertFalse(login.getBooleanExtra("isRelink", false))

        activity.relink().performClick()
        val relink = shadowOf(activity).nextStartedActivity
        assertEquals(WhatsWebLoginActivity::class.java.name, relink.component!!.className)
        assertTrue(relink.getBooleanExtra("isRelink", false))
    }

    @Test
    fun buttonsDoNothingInTheAVariant() {
        ABTestUtils.uIFlag = true
        val activity = start(loginFinished = true)

        activity.check().performClick()
        activity.relink().performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun stoppedBackendShowsTheNetworkError() {
        val pid = System.getenv("BACKEND_PID")
        assertNotNull("scripts/test.sh gives the stub backend's pid", pid)
        backend("admin/link")
        val activity = start(loginFinished = true)
        Runtime.getRuntime().exec(arrayOf("kill", "-STOP", pid)).waitFor()
        try {
            activity.check().performClick()
            waitUntil(15_000) { ShadowToast.getTextOfLatestToast() != null }
        } finally {
            Runtime.getRuntime().exec(arrayOf("kill", "-CONT", pid)).waitFor()
        }
        assertEquals(app.getString(R.string.wutsapper_net_err), ShadowToast.getTextOfLatestToast())
    }
}
