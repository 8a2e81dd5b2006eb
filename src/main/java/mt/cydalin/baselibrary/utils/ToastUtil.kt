package mt.cydalin.baselibrary.utils

import android.widget.Toast

class ToastUtil private constructor() {

    fun show(text: String) {
        Toast.makeText(UIUtils.getContext(), text, Toast.LENGTH_SHORT).show()
    }

    companion object {
        private val instance = ToastUtil()

        fun getInstance(): ToastUtil = instance
    }
}
