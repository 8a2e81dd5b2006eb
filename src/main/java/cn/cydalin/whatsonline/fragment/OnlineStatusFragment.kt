package cn.cydalin.whatsonline.fragment

import androidx.fragment.app.Fragment

class OnlineStatusFragment : Fragment() {

    companion object {
        /** Set when a session check has changed what the online status list shows. */
        private var needRefresh = false

        fun setNeedRefresh(needRefresh: Boolean) {
            this.needRefresh = needRefresh
        }
    }
}
