package com.cytavel.kace

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import dx.cydalin.walogin.WhatsWebLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ViewFinderTest {

    private val calls = mutableListOf<String>()

    @Test
    fun activityFinderFindsViewsAndReportsDestroyOnce() {
        val controller = Robolectric.buildActivity(WhatsWebLoginActivity::class.java).setup()
        val activity = controller.get()
        val label = TextView(activity).apply { id = View.generateViewId() }
        activity.setContentView(label)
        val finder = AndroidExtensionsActivity(activity, { calls += "view" }, { calls += "component" })

        assertSame(label, finder.findView<TextView>(label.id))
        controller.pause().stop().destroy()
        assertEquals(listOf("view", "component"), calls)
    }

    @Test
    fun fragmentFinderFollowsViewAndFragmentLifecycles() {
        val activity = Robolectric.buildActivity(WhatsWebLoginActivity::class.java).setup().get()
        val fragment = LabelFragment()
        val finder = AndroidExtensionsFragment(fragment, { calls += "view" }, { calls += "component" })
        assertNull(finder.findView<TextView>(LABEL_ID))

        val manager = activity.supportFragmentManager
        manager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        assertSame(fragment.requireView(), finder.findView<TextView>(LABEL_ID))

        manager.beginTransaction().detach(fragment).commitNow()
        assertEquals(listOf("view"), calls)
        manager.beginTransaction().remove(fragment).commitNow()
        assertEquals(listOf("view", "component"), calls)
    }

    class LabelFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View =
            TextView(inflater.context).apply { id = LABEL_ID }
    }

    companion object {
        private const val LABEL_ID = 0x7f0f0001
    }
}
