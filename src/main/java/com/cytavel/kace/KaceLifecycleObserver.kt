package com.cytavel.kace

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Every override is empty, so subclasses override only what they need and calling super has no
 * effect.
 */
internal open class KaceLifecycleObserver : DefaultLifecycleObserver {

    override fun a(owner: LifecycleOwner) {

    }

    override fun g(owner: LifecycleOwner) {

    }

    override fun n(owner: LifecycleOwner) {

    }

    override fun q(owner: LifecycleOwner) {

    }

    override fun t(owner: LifecycleOwner) {

    }

    override fun u(owner: LifecycleOwner) {

    }
}
