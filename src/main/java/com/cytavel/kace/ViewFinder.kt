package com.cytavel.kace

import android.view.View

/**
 * Finds a view of the component it belongs to, or null when there is none.
 */
interface ViewFinder {
    fun <V : View> findView(id: Int): V?
}
