/*
 * Uploads a zipped log file to an OSS bucket with temporary STS credentials taken from
 * RspOssBean.params, then reports the result to OssTask. The client is built once in init and
 * reused by each upload call. Upload builds a PutObjectRequest, attaches a server callback
 * parameter and sends it asynchronously. The completion callback decides between
 * ossTask.reportSuccess and ossTask.retry. Both callback paths end by deleting logBean.localZip.
 */
package mt.cydalin.baselibrary.osslog.taskimpl

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import mt.cydalin.baselibrary.bean.ReqOssSuccessReport
import mt.cydalin.baselibrary.bean.RspOssBean
import mt.cydalin.baselibrary.bean.RspOssParamBean
import mt.cydalin.baselibrary.utils.FileUtils
import mt.cydalin.baselibrary.utils.UIUtils
import mt.cydalin.baselibrary.utils.klog.KLog
import mt.cydalin.baselibrary.utils.klog.LogBean
import mt.cydalin.baselibrary.wsid.VisitorSession
import org.json.JSONException
import org.json.JSONObject

class OssPutTaskImpl(private val ossTask: OssTask, private val mRspOssBean: RspOssBean) {

    companion object {
        private const val TAG = "OssPutTaskImpl"
    }

    private val ossClient: OSSClient

    init {
        // params!! throws NullPointerException when params is null, so an instance can only be
        // built from a response that carries params.
        val params = mRspOssBean.params!!
        // The endpoint and the STS key, secret and token are captured once here and are never
        // refreshed by this class.
        this.ossClient = OSSClient(
            UIUtils.getContext(),
            params.bucketEndpointOnHttps,
            OSSStsTokenCredentialProvider(
                params.access_key_id,
                params.access_key_secret,
                params.security_token
            )
        )
    }


    private fun buildMetadataJson(params: RspOssParamBean, logBean: LogBean): String {
        val metadata = JSONObject().apply {

            put("x:user_id", VisitorSession.userId())
            put("x:region", params.region)
            put("x:description", logBean.ossType)
            put("x:file_name", logBean.fileName)
            put("x:action", "PutObject")
            put("x:expire", "5184000")
        }
        return metadata.toString()
    }



    private fun createUploadCallback(logBean: LogBean): OSSCompletedCallback<PutObjectRequest?, PutObjectResult> {
        return object : OSSCompletedCallback<PutObjectRequest?, PutObjectResult> {
            override fun onSuccess(
                request: PutObjectRequest?,
                result: PutObjectResult
            ) {
                KLog.d(TAG, "PutObject onSuccess callback")
                KLog.d(TAG, "ETag " + result.eTag)
                KLog.d(TAG, "RequestId " + result.requestId)
                val serverCallbackReturnBody = result.serverCallbackReturnBody
                KLog.d(TAG, "Location $serverCallbackReturnBody")
                // A missing server callback body counts as a failed upload. This branch does not
                // call deleteZip, but the local zip is still deleted below.
                if (serverCallbackReturnBody == null) {
                    ossTask.retry(logBean.ossPutItem)
                } else {
                    try {
                        val returnBody = JSONObject(serverCallbackReturnBody)
                        // A body without "code", or with "code" 0, counts as success. For example
                        // {"code":3} leads to a retry. A non-numeric code makes getInt throw
                        // JSONException, which also ends in a retry.
                        if (returnBody.has("code") && returnBody.getInt("code") != 0) {
                            ossTask.retry(logBean.ossPutItem)

                        } else {
                            val req = ReqOssSuccessReport(mRspOssBean, logBean)
                            ossTask.reportSuccess(req, logBean.ossPutItem)
                        }
                    } catch (e: JSONException) {
                        KLog.e(TAG, "JSONException " + e.toString())
                        ossTask.retry(logBean.ossPutItem)
                    } finally {
                        // finally runs deleteZip after success, retry or a parse error alike.
                        logBean.deleteZip()
                    }
                }
                // Runs whether or not a callback body came back.
                FileUtils.deleteFileSafety(logBean.localZip)
            }

            override fun onFailure(
                request: PutObjectRequest?,
                clientException: ClientException?,
                serviceException: ServiceException?
            ) {
                KLog.e(TAG, "PutObject UploadFailure")
                if (clientException != null) {
                    clientException.printStackTrace()
                    KLog.e(TAG, "clientException $clientException ")
                }
                if (serviceException != null) {
                    KLog.e(TAG, "ErrorCode " + serviceException.errorCode)
                    KLog.e(TAG, "RequestId " + serviceException.requestId)
                    KLog.e(TAG, "HostId " + serviceException.hostId)
                    KLog.e(TAG, "RawMessage " + serviceException.rawMessage)
                }
                // Client and service failures are both retried without telling them apart.
                ossTask.retry(logBean.ossPutItem)
                FileUtils.deleteFileSafety(logBean.localZip)
            }
        }
    }

    fun upload(logBean: LogBean) {
        val params = mRspOssBean.params!!
        // The object key is path plus fileName with no separator added, so "logs/" + "a.zip" gives
        // "logs/a.zip" while "logs" + "a.zip" gives "logsa.zip".
        val request = PutObjectRequest(
            params.bucket_name,
            mRspOssBean.path + logBean.fileName,
            logBean.localZip
        )
        // 绑定自定义参数对象
        request.callbackParam = OssPutTaskUploadCallback(params, this, logBean)
        // The progress callback only logs and does not affect the upload.
        request.setProgressCallback { _: PutObjectRequest?, currentSize: Long, totalSize: Long ->
            KLog.d(TAG, "PutObject currentSize: $currentSize totalSize: $totalSize")
        }

        // Returns at once; the outcome arrives later through createUploadCallback.
        ossClient.asyncPutObject(request, createUploadCallback(logBean))
    }
}
