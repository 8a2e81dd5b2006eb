package com.cytavel.kace

import android.app.Activity
import android.view.View
import androidx.lifecycle.LifecycleOwner

class AndroidExtensionsActivity(
    private val activity: Activity,
    onViewDestroy: () -> Unit,
    onComponentDestroy: () -> Unit
) : ViewFinder {

    override fun <V : View> findView(id: Int): V? {
        return activity.findViewById(id)
    }

    init {
        // Only an activity that is a LifecycleOwner gets the observer; otherwise neither callback
        // is ever invoked from here.
        if (activity is LifecycleOwner) {
            activity.lifecycle.addObserver(object : KaceLifecycleObserver() {
                override fun onDestroy(owner: LifecycleOwner) {
                    super.onDestroy(owner)
                    // The view callback always runs before the component callback within the same
                    // call.
                    onViewDestroy()
                    onComponentDestroy()
                }
            })
        }
    }
}
