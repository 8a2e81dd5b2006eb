package com.cytavel.kace

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner

class AndroidExtensionsFragment(
    private val fragment: Fragment,
    onViewDestroy: () -> Unit,
    onComponentDestroy: () -> Unit
) : ViewFinder {

    override fun <V : View> findView(id: Int): V? {
        // Returns null while the fragment has no view.
        return fragment.view?.findViewById(id)
    }

    init {
        // Each non-null view lifecycle owner emitted gets its own observer, so onViewDestroy can
        // fire once per view.
        fragment.viewLifecycleOwnerLiveData.observe(fragment) {
            it?.lifecycle?.addObserver(object : KaceLifecycleObserver() {
                override fun onDestroy(owner: LifecycleOwner) {
                    super.onDestroy(owner)
                    onViewDestroy()
                }
            })
        }

        // Registered on the fragment's own lifecycle, separate from its views, so
        // onComponentDestroy is tied to the fragment.
        fragment.lifecycle.addObserver(object : KaceLifecycleObserver() {
            override fun onDestroy(owner: LifecycleOwner) {
                super.onDestroy(owner)
                onComponentDestroy()
            }
        })
    }
}
