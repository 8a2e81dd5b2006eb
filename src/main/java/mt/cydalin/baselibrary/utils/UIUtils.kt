package mt.cydalin.baselibrary.utils

import android.content.Context

/**
 * The application context, set once by the application when it starts.
 */
object UIUtils {

    private lateinit var appContext: Context

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    fun getContext(): Context = appContext

    fun getString(id: Int): String = appContext.getString(id)
}
