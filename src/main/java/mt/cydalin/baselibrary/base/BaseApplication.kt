package mt.cydalin.baselibrary.base

import android.app.Application
import mt.cydalin.baselibrary.utils.UIUtils

class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        UIUtils.init(this)
    }
}
