package mt.cydalin.baselibrary.network_report

import cn.cydalin.whatsonline.R
import io.reactivex.rxjava3.core.Observable
import mt.cydalin.baselibrary.bean.RspSessionCheckBean
import mt.cydalin.baselibrary.utils.UIUtils
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The web-login calls of the app's server, at the base URL of the string resource api_base_url.
 */
interface LoginApi {

    @POST("api/login/check")
    fun checkSession(@Query("code") code: String?): Observable<ResponseBean<RspSessionCheckBean>>

    companion object {
        private val api: LoginApi by lazy {
            Retrofit.Builder()
                .baseUrl(UIUtils.getString(R.string.api_base_url))
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(LoginApi::class.java)
        }

        fun getInstance(): LoginApi = api
    }
}
