/*
 * Internal mail helper whose Properties extension returns a shallow copy.
 */
package mt.cydalin.baselibrary.utils.mail

import java.util.Properties

internal object MailDataUtil {

    internal fun printMailConfig() {
    }

    internal fun print(properties: Properties, fromAddress: String, password: String) {
    }

    // 复制一份 Properties
    internal fun Properties.new(): Properties {
        val newProperties = Properties()
        // keys covers only entries set on this instance, so constructor defaults are not copied.
        for (obj in keys) {
            newProperties[obj] = this[obj]
        }
        return newProperties
    }
}
