package cn.cydalin.whatsonline.activity

import android.app.Activity
import android.content.Intent
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import cn.cydalin.whatsonline.R
import cn.cydalin.whatsonline.data.contact.ContactManager
import cn.cydalin.whatsonline.util.WhatsOnlineStatusUtil
import com.alibaba.android.arouter.facade.annotation.Route
import dx.cydalin.walogin.AllStepActivity
import dx.cydalin.walogin.GuideActivity
import dx.cydalin.walogin.MainToIosChannel
import dx.cydalin.walogin.WhatsWebLoginActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mt.cydalin.baselibrary.base.BaseActivity
import mt.cydalin.baselibrary.utils.ABTestUtils
import mt.cydalin.baselibrary.utils.SaveUtils
import mt.cydalin.baselibrary.utils.UIUtils
import mt.cydalin.baselibrary.utils.klog.KLog
import mt.cydalin.baselibrary.utils.sparrow.AppAnalytics
import mt.cydalin.baselibrary.widget.ScaleImageView

@Route(path = "/WhatsOnline/ContactNotFriendActivity")
class ContactNotFriendActivity : BaseActivity(){

    private var addPhoneNumber: String? = null
    private var contactManager: ContactManager?=null
    private var isToChatTo = false
    private lateinit var mainToIosChannel: MainToIosChannel

    /**
     * Uses the same A/B test as initView. If the flag is set or no web login code is saved, the
     * backup check picks the next screen and this activity finishes. Otherwise it opens web login
     * and stays open.
     */
    private fun checkBackupFileTime() {
        if (ABTestUtils.uIFlag || TextUtils.isEmpty(SaveUtils.getUserWebLoginCode())) {
            sendEvent("User_A_Real","")
            mainToIosChannel.s(this@ContactNotFriendActivity, object :
                MainToIosChannel.BackupCallback {
                override fun success() {
                    KLog.d("-----------------------" + SaveUtils.getWutsFilePath())
                    val intent = Intent(context, AllStepActivity::class.java)
                    addPhoneNumber?.apply {
                        // AllStepActivity reads the number as "UserPhone", while GuideActivity
                        // below takes it as "phone".
                        intent.putExtra("UserPhone", this)
                    }
                    intent.putExtra("fromUser", true)
                    launch {
                        val wutsFilePath = SaveUtils.getWutsFilePath()
                        withContext(Dispatchers.Main) {
                            if (wutsFilePath.contains("crypt15")) {
                                sendEvent("Crypt15_User","")
                                intent.putExtra("isCrypt15", true)
                            }
                            startActivity(intent)
                        }
                    }
                    // These run without waiting for the coroutine above, so AllStepActivity may
                    // start after this activity has finished.
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                override fun noBackup() {
                    val intent = Intent(this@ContactNotFriendActivity, GuideActivity::class.java)
                    addPhoneNumber?.apply {
                        intent.putExtra("phone", this)
                    }
                    startActivity(intent)
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }, addPhoneNumber)
        } else {
            val intent = Intent(context, WhatsWebLoginActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Only the UI-flag variant shows this image. The B branch of initView hides it, so nothing is
     * done there.
     */
    private fun refreshLoginLeadImg(){
        if(ABTestUtils.uIFlag){
            val filePath = SaveUtils.getWutsFilePath()
            if (TextUtils.isEmpty(filePath)) {
                // No cached path yet: ask the channel, then update the image on the main thread
                launch {
                    val wutsFilePath = mainToIosChannel.o()
                    withContext(Dispatchers.Main) {
                        // Crypt15 backups get their own image at scale 0.488; all others use
                        // 0.555.
                        if (!TextUtils.isEmpty(wutsFilePath) && wutsFilePath.contains("crypt15")) {
                            findViewById<ScaleImageView>(R.id.imgNonFriendStep3).setScaleSize(0.488f)
                            findViewById<ScaleImageView>(R.id.imgNonFriendStep3).setImageResource(R.mipmap.online_img_non_whatsapp_friends_step3_crypt15)
                        } else {
                            findViewById<ScaleImageView>(R.id.imgNonFriendStep3).setScaleSize(0.555f)
                            findViewById<ScaleImageView>(R.id.imgNonFriendStep3).setImageResource(R.mipmap.online_img_non_whatsapp_friends_step3)
                        }
                    }
                }
            } else {
                if (filePath.contains("crypt15")) {
                    findViewById<ScaleImageView>(R.id.imgNonFriendStep3).setScaleSize(0.488f)
                    findViewById<ScaleImageView>(R.id.imgNonFriendStep3).setImageResource(R.mipmap.online_img_non_whatsapp_friends_step3_crypt15)
                } else {
                    findViewById<ScaleImageView>(R.id.imgNonFriendStep3).setScaleSize(0.555f)
                    findViewById<ScaleImageView>(R.id.imgNonFriendStep3).setImageResource(R.mipmap.online_img_non_whatsapp_friends_step3)
                }
            }
        }
    }

    override fun initData() {
        // This is null when the extra is missing. The button then shows the login text, and taps
        // go straight to checkBackupFileTime.
        addPhoneNumber = intent.getStringExtra("phoneNumber")
    }

    override fun initView() {
        val fromNofication = intent.getBooleanExtra("from_no_updating",false)
        initToolBar(this, UIUtils.getString(R.string.contact_not_friend_title))
        MainToIosChannel.c.c(2)
        contactManager = ContactManager(UIUtils.getContext())
        // Must be assigned before onResume, which reads it through refreshLoginLeadImg.
        mainToIosChannel = MainToIosChannel()

        findViewById<TextView>(R.id.tvNotWhatsappFriendRemindTitle).apply {
            text = if(fromNofication) UIUtils.getString(R.string.online_faq_title_remind_detail)
            else UIUtils.getString(R.string.not_whatsapp_friend_remind_title)
        }
        findViewById<TextView>(R.id.tvNotFriendRemindCondition1Detail).apply {
            text = if(fromNofication) UIUtils.getString(R.string.no_updating_fix_remind_condition1_detail)
            else UIUtils.getString(R.string.not_whatsapp_friend_remind_condition1_detail)
        }
        // The A variant shows step 2 and the step-3 image. The B variant hides both and uses the
        // alternate step-3 text.
        if (ABTestUtils.uIFlag || TextUtils.isEmpty(SaveUtils.getUserWebLoginCode())) {
            findViewById<TextView>(R.id.tvNonFriendStep3).text = Html.fromHtml(
                UIUtils.getString(
                    R.string.not_whatsapp_friend_remind_step3
                )
            )
            findViewById<TextView>(R.id.tvNonFriendStep2).visibility = View.VISIBLE
            findViewById<ScaleImageView>(R.id.imgNonFriendStep2).visibility = View.VISIBLE
        }else {
            findViewById<ScaleImageView>(R.id.imgNonFriendStep3).visibility = View.GONE
            findViewById<TextView>(R.id.tvNonFriendStep3).text = Html.fromHtml(
                UIUtils.getString(
                    R.string.not_whatsapp_friend_remind_step3_b
                )
            )
            findViewById<TextView>(R.id.tvNonFriendStep2).visibility = View.GONE
            findViewById<ScaleImageView>(R.id.imgNonFriendStep2).visibility = View.GONE
        }
        // When opened from the no-updating notification, step 1 and the second reminder are
        // hidden.
        if(fromNofication){
            findViewById<LinearLayout>(R.id.viewStep1).visibility = View.GONE
            findViewById<TextView>(R.id.viewRemind2).visibility = View.GONE
        }else{
            findViewById<LinearLayout>(R.id.viewStep1).visibility = View.VISIBLE
            findViewById<TextView>(R.id.viewRemind2).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.tvNonFriendStep1).text = Html.fromHtml(UIUtils.getString(R.string.not_whatsapp_friend_remind_step1))
        findViewById<TextView>(R.id.tvNonFriendStep2).text = Html.fromHtml(UIUtils.getString(R.string.not_whatsapp_friend_remind_step2))
        // The first tap with a phone number opens the chat and relabels the button. Every later
        // tap, or any tap without a number, runs checkBackupFileTime, because isToChatTo is set on
        // every tap.
        findViewById<Button>(R.id.btnChatTo).setOnClickListener {
            if (!isToChatTo
                && !TextUtils.isEmpty(addPhoneNumber)
            ) {
                sendEvent(AppAnalytics.Click_Guide_Button,"")
                // Records when this number was sent to WhatsApp, before the chat is opened.
                SaveUtils.saveAddPhoneToWhatsAppTime(addPhoneNumber!!, System.currentTimeMillis())
                WhatsOnlineStatusUtil.chatInWhatsApp(context, addPhoneNumber!!)
                // The next tap goes to login, so the label switches to match that variant.
                findViewById<Button>(R.id.btnChatTo).text = if (ABTestUtils.uIFlag || TextUtils.isEmpty(
                        SaveUtils.getUserWebLoginCode()
                    )
                ) {
                    UIUtils.getString(R.string.get_phone_code)
                } else {
                    UIUtils.getString(R.string.link_wa_account_title)
                }
            }else{
                checkBackupFileTime()
            }
            isToChatTo = true
        }
        // Sets the starting label: "make a chat" only when a phone number was passed in.
        findViewById<Button>(R.id.btnChatTo).text = if (TextUtils.isEmpty(addPhoneNumber)) {
            if (ABTestUtils.uIFlag || TextUtils.isEmpty(SaveUtils.getUserWebLoginCode())) {
                UIUtils.getString(R.string.get_phone_code)
            } else {
                UIUtils.getString(R.string.link_wa_account_title)
            }
        }else {
            UIUtils.getString(R.string.online_make_a_chat)
        }
        if (ABTestUtils.uIFlag || TextUtils.isEmpty(SaveUtils.getUserWebLoginCode())) {
            sendEvent("Non_Friend_A","")
        }else{
            sendEvent("Non_Friend_B","")
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_contact_not_friend
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the image follows a backup path saved while the user was away.
        refreshLoginLeadImg()
    }

}
