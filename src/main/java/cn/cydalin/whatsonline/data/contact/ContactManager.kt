package cn.cydalin.whatsonline.data.contact

import android.content.Context

/**
 * The user's contacts. This part of the app only creates it.
 */
class ContactManager(context: Context)
