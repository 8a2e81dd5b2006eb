/*
 * Base activity that builds its content from a subclass-supplied ViewBinding: layoutId is fixed at
 * 0, initLayout sets binding.root through the View overload, and the resource-id setContentView
 * throws.
 */
package mt.cydalin.baselibrary.base

import android.view.LayoutInflater
import androidx.viewbinding.ViewBinding

abstract  class BasevbActivity<VB : ViewBinding> : BaseActivity() {

    /**
     * Set only in initLayout; reading it earlier throws UninitializedPropertyAccessException.
     */
    protected lateinit var binding: VB

    // ViewBinding 分支不使用 layoutId()，固定返回 0
    final override fun layoutId(): Int {
        return 0
    }

    // 通過 createViewBinding() 創建 binding 並設置為內容視圖
    protected final override fun initLayout() {
        binding = createViewBinding(layoutInflater)
        setContentView(binding.root)
    }

    // 禁用 setContentView(layoutResId) 方法，避免誤用
    final override fun setContentView(layoutResId: Int) {
        throw UnsupportedOperationException("Use createViewBinding() instead of setContentView()")
    }

    // 子類必須實現
    abstract fun createViewBinding(inflater: LayoutInflater): VB

}
