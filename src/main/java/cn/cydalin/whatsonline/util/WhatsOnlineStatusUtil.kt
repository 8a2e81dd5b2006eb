package cn.cydalin.whatsonline.util

import android.content.Context
import android.content.Intent
import android.net.Uri

object WhatsOnlineStatusUtil {

    /**
     * Opens WhatsApp's chat with the number (digits only, with country code).
     */
    fun chatInWhatsApp(context: Context, phone: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/" + phone.filter { it.isDigit() }))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
