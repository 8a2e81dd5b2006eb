package dx.cydalin.walogin

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import mt.cydalin.baselibrary.base.BasePresenter
import mt.cydalin.baselibrary.network_report.LoginApi
import mt.cydalin.baselibrary.utils.SaveUtils

class SessionLoadStatusPresenter(private val view: SessionView?) : BasePresenter(view) {
    /**
     * Session status is loaded only after the stored web login code verifies; a false result
     * reports "code error".
     */
    fun initLoginQrcode(){
        val subscribe = LoginApi.getInstance()
            .verifyLoginCode(SaveUtils.getUserWebLoginCode())
            .compose(getSchedulerNext())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { bean ->
                if(bean.data){
                    loadSessionStatus()
                }else{
                    view?.setNetError("code error")
                }
            }, Consumer { e ->
                view?.setNetError(e.message)
            })
    }
    fun loadSessionStatus() {
        val subscribe = LoginApi.getInstance()
            .getSessionStatus(SaveUtils.getUserWebLoginCode())
            .compose(getSchedulerNext()).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { resp ->
                if(resp.code == 0) {
                    // The session counts as active only when code is 0 and status equals 1.
                    view?.onSessionStatusLoaded(resp.data.status == 1 , resp.data.qr)
                } else {
                    // Any non-zero code reports an inactive session but still passes the returned
                    // qr value.
                    view?.onSessionStatusLoaded(false , resp.data.qr)
                }
            }, Consumer { e ->
                view?.setNetError(e.message)
            })
    }

}
