package com.cydalin.wutsapper.billing.abtest

import android.content.Context
import com.alibaba.fastjson.JSON
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import mt.cydalin.baselibrary.bean.EventBean
import mt.cydalin.baselibrary.network_report.ApiService
import mt.cydalin.baselibrary.network_report.RequestParams
import mt.cydalin.baselibrary.network_report.ResponseBean
import mt.cydalin.baselibrary.utils.DataAnalyticsUtil
import mt.cydalin.baselibrary.utils.UIUtils
import mt.cydalin.baselibrary.utils.klog.KLog

object AbUtil {

    @JvmStatic
    fun getPlanId(context: Context): BillingPlanId {
        return AbTestManager.init(context).getActivePlanId()
    }

    @JvmStatic
    fun requestAbTest(context: Context) {
        val abHolder = AbTestManager.init(context)

        val flagAbTest = abHolder.getFlagAbTest()
        KLog.d("AbUtil", "requestAbTest flagAbTest: $flagAbTest")

        // There is no observeOn, so both callbacks run on whatever thread emits, not the main
        // thread.
        ApiService.getInstance()
            .getAbTest(RequestParams.getPrimaryParam(), RequestParams.getSecondaryParam())
            .subscribeOn(Schedulers.io())
            .subscribe(Consumer<ResponseBean<EventBean>> { bean ->
                val abTestBean = bean.data
                // A null payload leaves the stored test info unchanged, but the event below is
                // still sent.
                if (abTestBean == null) {
                    KLog.e("AbUtil", "requestAbTest error: abTestBean is null")
                } else {
                    KLog.d("AbUtil", "requestAbTest abTestBean: " + JSON.toJSONString(abTestBean))
                    // Only entries matching the held test id are applied; several matches are
                    // applied in list order.
                    abTestBean.ab_test?.forEach {
                        if (it.test_id == abHolder.getTestId()) {
                            abHolder.updateTestInfo(it)
                        }
                    }
                }
                // Sent after any update, so it reports the plan as this response left it; the
                // error path skips it.
                DataAnalyticsUtil.sendEvent("AppStart_TestPlan", AbTestManager.init(UIUtils.getContext()).getTestPlan())
            }, Consumer { e ->
                KLog.e("AbUtil", "requestAbTest error: $e")
            })
    }

    fun getTestId(context: Context): String {
        return AbTestManager.init(context).getTestPlan()
    }
}
