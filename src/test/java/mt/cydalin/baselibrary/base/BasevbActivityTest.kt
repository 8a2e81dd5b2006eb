/*
 * Checks under Robolectric that a BasevbActivity subclass puts its view binding's root into the
 * window's content container and that setContentView with a layout id throws
 * UnsupportedOperationException.
 */
package mt.cydalin.baselibrary.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BasevbActivityTest {

    /**
     * Minimal binding whose root is a bare FrameLayout, so no layout resource is involved.
     */
    class FrameBinding(private val frame: FrameLayout) : ViewBinding {
        override fun getRoot(): View = frame
    }

    class FrameActivity : BasevbActivity<FrameBinding>() {
        override fun createViewBinding(inflater: LayoutInflater) = FrameBinding(FrameLayout(this))
        override fun initData() {}
        override fun initView() {}
        /**
         * Exposes binding so the test can compare it with what the window actually shows.
         */
        fun root() = binding.root
    }

    @Test
    fun bindingRootIsTheContentAndLayoutIdsAreRefused() {
        val activity = Robolectric.buildActivity(FrameActivity::class.java).setup().get()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)

        // assertSame checks identity, so a different view with equal content would fail.
        assertSame(activity.root(), content.getChildAt(0))
        assertThrows(UnsupportedOperationException::class.java) {
            activity.setContentView(activity.layoutId())
        }
    }
}
