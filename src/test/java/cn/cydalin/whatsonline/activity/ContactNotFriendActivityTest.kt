package cn.cydalin.whatsonline.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.view.View
import android.view.View.MeasureSpec
import android.widget.Button
import android.widget.TextView
import cn.cydalin.whatsonline.R
import dx.cydalin.walogin.AllStepActivity
import dx.cydalin.walogin.GuideActivity
import dx.cydalin.walogin.WhatsWebLoginActivity
import mt.cydalin.baselibrary.utils.ABTestUtils
import mt.cydalin.baselibrary.utils.SaveUtils
import mt.cydalin.baselibrary.widget.ScaleImageView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ContactNotFriendActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun resetFlag() {
        ABTestUtils.uIFlag = false
    }

    private fun start(vararg extras: Pair<String, Any>): ActivityController<ContactNotFriendActivity> {
        val intent = Intent(app, ContactNotFriendActivity::class.java)
        extras.forEach { (key, value) ->
            if (value is String) intent.putExtra(key, value) else intent.putExtra(key, value as Boolean)
        }
        return Robolectric.buildActivity(ContactNotFriendActivity::class.java, intent).setup()
    }

    private fun backup(name: String): File {
        val dir = File(Environment.getExternalStorageDirectory(), "WhatsApp/Databases").apply { mkdirs() }
        return File(dir, name).apply { writeText("backup") }
    }

    private fun Activity.button() = findViewById<Button>(R.id.btnChatTo)

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun firstTapOpensTheChatAndTheNextOpensTheBackupSteps() {
        backup("msgstore.db.crypt15")
        val activity = start("phoneNumber" to "+8613800001111").get()
        assertEquals(app.getString(R.string.online_make_a_chat), activity.button().text.toString())

        activity.button().performClick()
        val chat = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, chat.action)
        assertEquals("https://wa.me/8613800001111", chat.dataString)
        val saved = app.getSharedPreferences("save_utils", Context.MODE_PRIVATE)
            .getLong("add_phone_to_whatsapp_time_+8613800001111", 0)
        assertTrue(System.currentTimeMillis() - saved in 0..60_000)
        assertEquals(app.getString(R.string.get_phone_code), activity.button().text.toString())

        activity.button().performClick()
        var steps: Intent? = null
        waitUntil { shadowOf(activity).nextStartedActivity?.also { steps = it } != null }
        assertEquals(AllStepActivity::class.java.name, steps!!.component!!.className)
        assertEquals("+8613800001111", steps!!.getStringExtra("UserPhone"))
        assertTrue(steps!!.getBooleanExtra("fromUser", false))
        assertTrue(steps!!.getBooleanExtra("isCrypt15", false))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)

        // A newer crypt14 backup made on the 15th is no crypt15 backup.
        backup("msgstore-2026-12-15.1.db.crypt14").setLastModified(System.currentTimeMillis() + 60_000)
        val next = start().get()
        next.button().performClick()
        waitUntil { shadowOf(next).nextStartedActivity?.also { steps = it } != null }
        assertEquals(AllStepActivity::class.java.name, steps!!.component!!.className)
        assertFalse(steps!!.hasExtra("isCrypt15"))
    }

    @Test
    fun withoutBackupTheTapOpensTheGuide() {
        val activity = start("phoneNumber" to "+447700900123").get()
        activity.button().performClick()
        shadowOf(activity).nextStartedActivity
        activity.button().performClick()

        val guide = shadowOf(activity).nextStartedActivity
        assertEquals(GuideActivity::class.java.name, guide.component!!.className)
        assertEquals("+447700900123", guide.getStringExtra("phone"))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withSavedWebLoginCodeTheBVariantOpensWebLogin() {
        saveWebLoginCode("code-b")
        val activity = start().get()
        assertEquals(app.getString(R.string.link_wa_account_title), activity.button().text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.imgNonFriendStep3).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvNonFriendStep2).visibility)
        assertEquals(html(R.string.not_whatsapp_friend_remind_step3_b), activity.text(R.id.tvNonFriendStep3))

        activity.button().performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(WhatsWebLoginActivity::class.java.name, next.component!!.className)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun fromNoUpdatingSwapsTheTextsAndHidesStepOne() {
        val activity = start("from_no_updating" to true).get()
        assertEquals(app.getString(R.string.online_faq_title_remind_detail), activity.text(R.id.tvNotWhatsappFriendRemindTitle))
        assertEquals(app.getString(R.string.no_updating_fix_remind_condition1_detail), activity.text(R.id.tvNotFriendRemindCondition1Detail))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.viewStep1).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.viewRemind2).visibility)

        val plain = start().get()
        assertEquals(app.getString(R.string.not_whatsapp_friend_remind_title), plain.text(R.id.tvNotWhatsappFriendRemindTitle))
        assertEquals(View.VISIBLE, plain.findViewById<View>(R.id.viewStep1).visibility)
        assertEquals(html(R.string.not_whatsapp_friend_remind_step1), plain.text(R.id.tvNonFriendStep1))
    }

    @Test
    fun resumeShowsTheStepThreeImageOfTheBackupFound() {
        ABTestUtils.uIFlag = true
        backup("msgstore.db.crypt15")
        val controller = start()
        val image = controller.get().findViewById<ScaleImageView>(R.id.imgNonFriendStep3)!!
        waitUntil { heightAt1000(image) == 488 }
        assertEquals(R.mipmap.online_img_non_whatsapp_friends_step3_crypt15, shadowOf(image.drawable).createdFromResId)

        // A path saved meanwhile is used as it is, without a new search.
        SaveUtils.saveWutsFilePath(backup("msgstore-2024-01-01.1.db.crypt14").absolutePath)
        controller.pause().resume()
        assertEquals(555, heightAt1000(image))
        assertEquals(R.mipmap.online_img_non_whatsapp_friends_step3, shadowOf(image.drawable).createdFromResId)
    }

    private fun html(id: Int) = android.text.Html.fromHtml(app.getString(id)).toString()

    private fun heightAt1000(image: ScaleImageView): Int {
        image.measure(
            MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )
        return image.measuredHeight
    }
}
