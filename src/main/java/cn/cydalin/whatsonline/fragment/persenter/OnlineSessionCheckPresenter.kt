package cn.cydalin.whatsonline.fragment.persenter

import contract.SessionCheckView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import mt.cydalin.baselibrary.network_report.LoginApi
import mt.cydalin.baselibrary.utils.SaveUtils

class OnlineSessionCheckPresenter(private val view: SessionCheckView?) {

    /**
     * Asks the server for the web session of the saved login code; the answer reaches the view
     * on the main thread.
     */
    fun checkSession() {
        val subscribe = LoginApi.getInstance()
            .checkSession(SaveUtils.getUserWebLoginCode())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ resp ->
                if (resp.code == 0) {
                    val data = resp.data
                    view?.checkResult(data.has_session, data.next_time, data.now_time, data.refreshing)
                } else {
                    view?.setNetError(resp.msg)
                }
            }, { e ->
                view?.setNetError(e.message)
            })
    }
}
