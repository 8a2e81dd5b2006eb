/*
 * Callback that reports whether a mail send succeeded, or the throwable it failed with.
 */
package mt.cydalin.baselibrary.utils.mail

interface OnMailSendListener {
    fun onSuccess()
    fun onError(throwable: Throwable)
}
