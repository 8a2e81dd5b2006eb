package kotlinx.android.synthetic.main.activity_online_web_link_faq

import android.app.Activity
import android.widget.Button
import android.widget.TextView
import cn.cydalin.whatsonline.R
import com.cytavel.kace.AndroidExtensionsActivity

/**
 * The views of layout activity_online_web_link_faq, found through one kace finder per activity;
 * the finder is dropped when its activity is destroyed.
 */
private val finders = HashMap<Activity, AndroidExtensionsActivity>()

private fun Activity.finder(): AndroidExtensionsActivity =
    finders.getOrPut(this) { AndroidExtensionsActivity(this, {}, { finders.remove(this) }) }

val Activity.btnChckTo: Button
    get() = finder().findView(R.id.btnChckTo)!!

val Activity.btnRelink: Button
    get() = finder().findView(R.id.btnRelink)!!

val Activity.tvSolution1: TextView
    get() = finder().findView(R.id.tvSolution1)!!
