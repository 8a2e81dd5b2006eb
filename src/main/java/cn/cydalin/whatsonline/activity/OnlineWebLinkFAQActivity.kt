/*
 * Runs a help screen for a linked web login session, where the user can check the session or start
 * a relink. A check goes from a button click through checkLinkSession to the presenter, and its
 * answer comes back in checkResult. Each answer leads to a retry, a relink prompt, the next check
 * time, or checkRefreshing, which polls every 10 seconds until the remaining time reaches zero and
 * then closes the screen. The fields isStartCheck, checkErrorTime and checkJob link these calls,
 * and the countdown's start and length are also saved in SaveUtils. initData must run before any
 * check, because the dialog and presenter are lateinit.
 */
package cn.cydalin.whatsonline.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView

import contract.SessionCheckView

import cn.cydalin.whatsonline.R
import cn.cydalin.whatsonline.fragment.OnlineStatusFragment
import cn.cydalin.whatsonline.fragment.persenter.OnlineSessionCheckPresenter
import cn.cydalin.whatsonline.view.dialog.WebLinkCheckDialog

import dx.cydalin.walogin.WhatsWebLoginActivity

import kotlinx.android.synthetic.main.activity_online_web_link_faq.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import mt.cydalin.baselibrary.base.BaseActivity
import mt.cydalin.baselibrary.utils.ABTestUtils
import mt.cydalin.baselibrary.utils.SaveUtils
import mt.cydalin.baselibrary.utils.ToastUtil
import mt.cydalin.baselibrary.utils.UIUtils
import mt.cydalin.baselibrary.utils.klog.KLog

import state.LinkCheckState

class OnlineWebLinkFAQActivity : BaseActivity(), SessionCheckView {

    /**
     * True while a server-side countdown is running, whether the latest result reported it or the
     * start time and length saved in SaveUtils show it.
     */
    private var checkRefreshing = false

    /**
     * Counts the results received in the current check. It is set to 0 when a check starts, raised
     * after every result, and set to -1 when no check is open.
     */
    private var isStartCheck = -1

    private var addPhoneNumber: String? = null

    /**
     * Counts the failed results in the current check, starting from -1.
     */
    private var checkErrorTime = -1

    /**
     * Holds the one pending delayed poll or retry, and each new launch replaces it.
     */
    private var checkJob: Job? = null

    private lateinit var sessionCheckPresenter: OnlineSessionCheckPresenter

    private lateinit var webLinkCheckDialog: WebLinkCheckDialog

    /**
     * 检测链接状态
     */
    private fun checkLinkSession() {
        KLog.d("read to local checking=${System.currentTimeMillis() - SaveUtils.getUserWebLogiCheckStartTime()}  invert=${SaveUtils.getUserWebLoginCheckWaitingTime()}")

        sendEvent("Click_Check", "")
        // Reset before the presenter call, so the coming result is treated as the first one of
        // this check.
        isStartCheck = 0
        checkErrorTime = -1
        checkJob?.cancel()
        // A countdown saved earlier is still running if less time has passed than its saved
        // length. For example, a start 10000 ms ago with 60000 saved gives true.
        checkRefreshing = System.currentTimeMillis() - SaveUtils.getUserWebLogiCheckStartTime() < SaveUtils.getUserWebLoginCheckWaitingTime()
        webLinkCheckDialog.showLoading()
        // The answer arrives through checkResult.
        sessionCheckPresenter.checkSession()
    }

    /**
     * 检测登录刷新状态
     */
    private fun checkRefreshing(nowTime: Long) {
        // A value of zero or less means the countdown is over: the saved state is cleared, the
        // dialog shows the finish, and two seconds later the dialog and the screen close.
        if (nowTime <= 0) {
            checkRefreshing = false
            SaveUtils.saveUserWebLogiCheckStartTime(-1)
            KLog.d("check finish...")
            LinkCheckState.setChecking(false)
            if (webLinkCheckDialog.isShowing) {
                webLinkCheckDialog.showCheckFinish()
            }
            launch {
                delay(2000)
                withContext(Dispatchers.Main) {
                    if (!isActive) {
                        return@withContext
                    }
                    webLinkCheckDialog.dismiss()
                    finish()
                }
            }
        } else {
            // Only the first result of a check that found no running countdown saves its start and
            // length. nowTime is saved only when it is a whole multiple of 1000, so 60000 is saved
            // and 60500 is not.
            if (isStartCheck == 0 && !checkRefreshing) {
                if (nowTime % 1000 == 0L) {
                    KLog.d("write to local checking")
                    SaveUtils.saveUserWebLogiCheckStartTime(System.currentTimeMillis())
                    SaveUtils.saveUserWebLoginCheckWaitingTime(nowTime)
                }
            }
            checkRefreshing = true
            LinkCheckState.setChecking(true)
            // isStartCheck is raised after each result, so the countdown shows from the third
            // result of a check onward.
            if (isStartCheck > 1) {
                webLinkCheckDialog.showCheckingTime(nowTime)
            }
            // Polls again every 10 seconds while nowTime stays above zero. The second isActive
            // check skips the call if the scope ends during the switch to Main. Closing the dialog or
            // a new check cancels it.
            checkJob = launch {
                delay(10000)
                if (isActive) {
                    withContext(Dispatchers.Main) {
                        if(isActive){
                            sessionCheckPresenter.checkSession()
                        }
                    }
                }
            }
        }
    }

    /**
     * 检测状态结果
     * @param hasSession Boolean
     * @param nextTime Long
     * @param nowTime Long
     * @param refreshing Boolean
     */
    override fun checkResult(hasSession: Boolean, nextTime: Long, nowTime: Long, refreshing: Boolean) {
        // Every result marks the status fragment for a refresh.
        OnlineStatusFragment.setNeedRefresh(true)
        KLog.d("hasSession=$hasSession  nextTime=$nextTime  nowTime=$nowTime  refreshing=$refreshing isStartCheck=$isStartCheck")
        // A result with no session, no refresh and both times negative counts as a failed check.
        // Each check starts checkErrorTime at -1, so the first four failures retry after 10 seconds
        // and the fifth shows the error.
        if (!hasSession && !refreshing && nextTime < 0 && nowTime < 0) {
            checkErrorTime++
            if (checkErrorTime > 3) {
                checkRefreshing = false
                webLinkCheckDialog.showError()
                sendEvent("Check_Two", "")
            } else {
                checkJob = launch {
                    delay(10000)
                    withContext(Dispatchers.Main) {
                        if (isActive) {
                            if (webLinkCheckDialog.isShowing) {
                                sessionCheckPresenter.checkSession()
                            }
                        }
                    }
                }
            }
        } else {
            // With no session, the saved link and login state is cleared and the dialog asks the
            // user to relink.
            if (!hasSession) {
                sendEvent("Check_One", "")
                checkRefreshing = false
                SaveUtils.saveUserWebLogiCheckStartTime(-1)
                LinkCheckState.setChecking(false)
                SaveUtils.saveUserWebLoginFinish(false)
                SaveUtils.saveHadShowLoginDialog(false)
                webLinkCheckDialog.showRelink()
            } else {
                // On the first result, a server that is not counting down and matches no known
                // countdown shows when the next check may run. Every other case follows the
                // countdown.
                if (isStartCheck == 0) {
                    //服务器返回不在检测中
                    if (!refreshing && !checkRefreshing && (nowTime == 0L || nowTime == SaveUtils.getUserWebLoginCheckWaitingTime())) {
                        checkRefreshing = false
                        SaveUtils.saveUserWebLogiCheckStartTime(-1)
                        webLinkCheckDialog.showNextCheckTime(nextTime)
                    } else {
                        checkRefreshing(nowTime)
                    }
                } else {
                    checkRefreshing(nowTime)
                }
            }
        }
        // Raised after every result, failures included, so later results are not taken as the
        // first of the check.
        isStartCheck++
    }

    override fun initData() {
        addPhoneNumber = intent.getStringExtra("phoneNumber")
        webLinkCheckDialog = WebLinkCheckDialog(this)
        sessionCheckPresenter = OnlineSessionCheckPresenter(this)
        webLinkCheckDialog.setOnDismissListener {
            // Closing the dialog sets the counter to -1, so a late result is not treated as the
            // first one of a new check, and stops the pending poll or retry.
            isStartCheck = -1
            checkJob?.cancel()
        }
    }

    override fun initView() {
        initToolBar(this, UIUtils.getString(R.string.online_fix_token).replace(" >", ""))
        btnChckTo.setOnClickListener {
            // Both buttons do nothing while ABTestUtils.uIFlag is set or no web login code is
            // saved.
            if (ABTestUtils.uIFlag || TextUtils.isEmpty(SaveUtils.getUserWebLoginCode())) {
                return@setOnClickListener
            }
            // A finished login runs a check, and an unfinished one opens the login screen again.
            if (SaveUtils.isUserWebLoginFinish()) {
                checkLinkSession()
            } else {
                //未完成登录，重新链接
                sendEvent("Click_Check_Relink", "")
                startActivity(Intent(context, WhatsWebLoginActivity::class.java))
            }
        }

        btnRelink.setOnClickListener {
            if (ABTestUtils.uIFlag || TextUtils.isEmpty(SaveUtils.getUserWebLoginCode())) {
                return@setOnClickListener
            }
            sendEvent("User_Other_Relink", "")
            sendEvent("Click_Relink_Other", "")
            val intent = Intent(context, WhatsWebLoginActivity::class.java)
            // Opens the login screen with the isRelink extra set to true.
            intent.putExtra("isRelink", true)
            startActivity(intent)
        }
        // The button text and the first solution text depend on whether the web login finished,
        // and the button is visible in both cases.
        if (SaveUtils.isUserWebLoginFinish()) {
            btnChckTo.text = UIUtils.getString(R.string.online_check_txt)
            tvSolution1.text = getString(R.string.online_solution_detail_1_1)
            btnChckTo.visibility = View.VISIBLE
        } else {
            btnChckTo.text = UIUtils.getString(R.string.online_relink)
            tvSolution1.text = getString(R.string.online_solution_detail_1)
            btnChckTo.visibility = View.VISIBLE
        }

    }

    override fun layoutId(): Int {
        return R.layout.activity_online_web_link_faq
    }

    override fun setNetError(message: String?) {
        // Shows a fixed network error toast instead of the given message.
        ToastUtil.getInstance().show(UIUtils.getString(R.string.wutsapper_net_err))
    }
}
