package mt.cydalin.baselibrary.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import mt.cydalin.baselibrary.utils.klog.KLog
import kotlin.coroutines.CoroutineContext

/**
 * Screens build in onCreate: initLayout, then initData, then initView. Coroutines launched here
 * run on IO and are cancelled when the screen is destroyed; screens switch to Main themselves.
 */
abstract class BaseActivity : AppCompatActivity(), CoroutineScope {

    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.IO

    val context: Context
        get() = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initLayout()
        initData()
        initView()
    }

    protected open fun initLayout() {
        setContentView(layoutId())
    }

    abstract fun layoutId(): Int

    protected abstract fun initData()

    protected abstract fun initView()

    fun initToolBar(activity: Activity, title: String) {
        activity.title = title
    }

    fun sendEvent(name: String, value: String) {
        KLog.d("Event", "$name $value")
    }

    override fun onDestroy() {
        cancel()
        super.onDestroy()
    }
}
