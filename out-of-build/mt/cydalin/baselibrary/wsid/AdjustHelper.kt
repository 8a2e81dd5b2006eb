/*
 * Keeps a persisted queue of Google Play purchases (token and product id) in SaveUtils and reports
 * them one at a time through ReportApi, along with the Adjust adid and the Google ad id.
 * trackPurchase appends a purchase and starts its upload. uploadPendingPurchases removes
 * duplicates and starts with the first non-empty entry. Before reporting, an identity is resolved:
 * a positive default user id first, then a stored visitor id, otherwise a token request followed
 * by visitor creation. Each successful report removes its entry and starts the next one; errors
 * are only logged and leave the queue stored for a later call.
 */
package mt.cydalin.baselibrary.wsid

import android.text.TextUtils
import com.adjust.sdk.Adjust
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import mt.cydalin.baselibrary.bean.GoogleVerifyResponseBean
import mt.cydalin.baselibrary.bean.PurchaseBean
import mt.cydalin.baselibrary.bean.ReqReportGoogleOrderBean
import mt.cydalin.baselibrary.bean.RspTokenBean
import mt.cydalin.baselibrary.bean.VisitorInfoBean
import mt.cydalin.baselibrary.network.RetrofitFactory
import mt.cydalin.baselibrary.network_report.NetworkReportHelper
import mt.cydalin.baselibrary.utils.JSONUtils
import mt.cydalin.baselibrary.utils.RequestCallBack
import mt.cydalin.baselibrary.utils.SaveUtils
import mt.cydalin.baselibrary.utils.UIUtils
import mt.cydalin.baselibrary.utils.klog.KLog

object AdjustHelper {


    private val TAG = "AdjustHelper"

    // 待上传列表的缓存键
    private const val ADJUST_LIST = "k_adjust_list"

    // 加载待上传列表
    private fun loadPurchases(saveUtils: SaveUtils): MutableList<PurchaseBean> {
        // Returns a new mutable list, empty when nothing is stored, so callers can change it
        // without touching storage until they call putListData.
        return mutableListOf<PurchaseBean>().apply {
            saveUtils.getListData(/* key = */ ADJUST_LIST, PurchaseBean::class.java)
                ?.takeIf { it.isNotEmpty() }
                ?.let { addAll(it) }
        }
    }

    // 去重
    private fun removeDuplicatePurchases(

        saveUtils: SaveUtils,
        purchases: MutableList<PurchaseBean>
    ) {
        // Relies on PurchaseBean equality. For example [A, B, A] gives a set of size 2 against a
        // list of 3, so the list is rewritten in HashSet iteration order and saved. Storage is
        // written only when duplicates were found.
        val uniquePurchases: HashSet<PurchaseBean> = HashSet<PurchaseBean>().apply {
            addAll(purchases)
        }
        if (uniquePurchases.size != purchases.size) {
            purchases.clear()
            purchases.addAll(uniquePurchases)
            saveUtils.putListData(/* key = */ ADJUST_LIST, /* values = */ purchases)
        }
    }

    // 核心上传方法
    private fun uploadTrackPurchase(
        reportApi:ReportApi,
        userId: String,
        purchaseBean: PurchaseBean
    ) {
        // purchaseToken and productId must be non-null, or the !! throws before any request is
        // made.
        val reportBean = ReqReportGoogleOrderBean(
            product_token = purchaseBean.purchaseToken!!,
            uid = userId,
            product_id = purchaseBean.productId!!,
            adid = Adjust.getAdid(),
            gadid = SaveUtils.getGoogleAdId(),
        )

        RetrofitFactory.instance.parseResponseBean(
            reportApi.reportGoogleOrder(reportBean),
            object : RequestCallBack<GoogleVerifyResponseBean> {
                override fun success(data: GoogleVerifyResponseBean?) {
                    KLog.e(TAG, "adjust上报 id = ${data?.order_type}")
                    // Reloads from storage instead of reusing an earlier list, so purchases added
                    // by trackPurchase in the meantime are kept.
                    val saveUtils = SaveUtils.getInstance(UIUtils.getContext())!!
                    val purchases = loadPurchases(saveUtils)
                    // Removes every stored entry equal to the reported one, duplicates included.
                    purchases.removeAll { it == purchaseBean }

                    if (purchases.isNotEmpty()) {
                        KLog.e(TAG, "adjust上报成功，剩余${purchases.size}条")
                        saveUtils.putListData( ADJUST_LIST, purchases)
                        // 递归上传剩余数据
                        purchases.firstOrNull { !it.isNullOrEmpty() }?.let {
                            // The chain reuses the same userId and reportApi and skips the
                            // identity and token checks.
                            uploadTrackPurchase(reportApi,userId, it)
                        }
                    } else {
                        KLog.e(TAG, "adjust上报全部成功，清除缓存")
                        saveUtils.remove(ADJUST_LIST)
                    }
                }

                // The entry stays in storage, so the next uploadPendingPurchases or trackPurchase
                // call sends it again.
                override fun onError(err: String?, code: Int) {
                    KLog.e(TAG, "adjust上报 code=$code err=$err")
                }
            }
        )
    }

    // 生成Token并上传
    private fun ensureTokenAndUpload(reportApi:ReportApi,userId: String, purchaseBean: PurchaseBean) {
        if (TokenManager.isTokenValid()) {
            uploadTrackPurchase(reportApi,userId, purchaseBean)
            return
        }

        RetrofitFactory.instance.parseResponseBean(
            reportApi.requestToken(),
            object : RequestCallBack<RspTokenBean> {
                override fun success(data: RspTokenBean?) {
                    // Saves whatever access_token came back, including null when data is null.
                    TokenManager.saveToken(data?.access_token);
                    KLog.d(TAG, "adjust : token expires in ${data?.expires_in}")
                    // 获取token后上传
                    uploadTrackPurchase(reportApi,userId, purchaseBean)
                }

                override fun onError(err: String?, code: Int) {
                    KLog.e(TAG, "生成token失败 code=$code msg=$err")
                }
            }
        )
    }

    // 获取User ID并上传
    private fun ensureIdentityAndUpload(purchaseBean: PurchaseBean) {
        val reportApi= ReportApi()
        val userId = VisitorSession.userIdOnDefault()
        // A positive default user id is used as the report uid ahead of any visitor id.
        if (userId > 0) {
            KLog.d(TAG, "adjust : userIdOnDefault=$userId")
            ensureTokenAndUpload(reportApi,userId.toString(), purchaseBean)
            return
        }

        val visitorId = VisitorSession.visitorId()
        KLog.d(TAG, "adjust : visitorId=$visitorId")

        // With neither id available, the steps run strictly in order: get a token, create a
        // visitor, save its uid, then upload. A failure at any step only logs and stops the chain.
        if (TextUtils.isEmpty(visitorId)) {
            RetrofitFactory.instance.parseResponseBean(
                reportApi.requestToken(),
                object : RequestCallBack<RspTokenBean> {
                    override fun success(tokenData: RspTokenBean?) {
                        TokenManager.saveToken(tokenData?.access_token);
                        // 创建访客后上传
                        RetrofitFactory.instance.parseResponseBean(
                            reportApi.createVisitor(NetworkReportHelper.getNetworkInfo(UIUtils.getContext()).toString()),
                            object : RequestCallBack<VisitorInfoBean> {
                                override fun success(visitorData: VisitorInfoBean) {
                                    KLog.e(TAG, "访客创建 id=${visitorData.uid}")
                                    VisitorSession.saveVisitorId(visitorData.uid.toString())
                                    // No token check is needed here because a token was saved just
                                    // before visitor creation.
                                    uploadTrackPurchase(reportApi, visitorData.uid.toString(), purchaseBean)
                                }

                                override fun onError(err: String?, code: Int) {
                                    KLog.e(TAG, "访客创建 code=$code err=$err")
                                }
                            }
                        )
                    }

                    override fun onError(err: String?, code: Int) {
                        KLog.e(TAG, "生成token失败 code=$code msg=$err")
                    }
                }
            )
        } else {
            ensureTokenAndUpload(reportApi ,visitorId, purchaseBean)
        }
    }

    // 对外暴露的公共调用方法
    fun uploadPendingPurchases() {
        val saveUtils = SaveUtils.getInstance(UIUtils.getContext())!!
        val pendingList = loadPurchases(saveUtils)

        if (pendingList.isEmpty()) return

        KLog.d(TAG, "adjust : uploadCheck size=${pendingList.size}")

        // A single entry cannot hold duplicates, so the dedup pass is skipped.
        if (pendingList.size != 1) {
            removeDuplicatePurchases(saveUtils, pendingList)
        }

        // Only the first non-empty entry is started here; the others follow through the success
        // recursion.
        for (bean in pendingList) {
            if (!bean.isNullOrEmpty()) {
                ensureIdentityAndUpload(bean)
                break
            }
            KLog.d(TAG, "adjust : uploadCheck bean ${JSONUtils.toJSONString(bean)}")
        }
    }

    // 跟踪购买
    fun trackPurchase(purchase: Purchase?, skuDetails: SkuDetails) {
        // A null purchase is neither stored nor uploaded.
        purchase ?: run {
            KLog.d(TAG, "adjust : purchase is null")
            return
        }

        val saveUtils = SaveUtils.getInstance(UIUtils.getContext())!!
        val purchases = loadPurchases(saveUtils)
        val newBean = PurchaseBean(purchase.purchaseToken, skuDetails.sku)

        if (purchases.isEmpty()) {
            saveUtils.putListData( ADJUST_LIST, mutableListOf(newBean))
        } else {
            // A duplicate is one with the same token and product id. The list is saved and the
            // upload below starts even when nothing was added.
            val isDuplicate = purchases.any {
                it.purchaseToken == purchase.purchaseToken &&
                        it.productId == skuDetails.sku
            }
            if (!isDuplicate) purchases.add(newBean)
            saveUtils.putListData(ADJUST_LIST,  purchases)
        }

        // Starts with the new purchase; older pending entries follow only after it succeeds.
        ensureIdentityAndUpload(newBean)
    }
}
