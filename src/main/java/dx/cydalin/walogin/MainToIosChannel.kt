package dx.cydalin.walogin

import android.app.Activity
import android.os.Environment
import mt.cydalin.baselibrary.utils.SaveUtils
import java.io.File

/**
 * Finds the user's WhatsApp backup database on external storage.
 */
class MainToIosChannel {

    interface BackupCallback {
        fun success()
        fun noBackup()
    }

    /**
     * Calls success() when a backup is found, else noBackup().
     */
    fun s(activity: Activity, callback: BackupCallback, phone: String?) {
        if (o().isEmpty()) {
            callback.noBackup()
        } else {
            callback.success()
        }
    }

    /**
     * The path of the newest backup (msgstore*.crypt*), "" if none; saved for
     * SaveUtils.getWutsFilePath().
     */
    fun o(): String {
        val root = Environment.getExternalStorageDirectory()
        val newest = BACKUP_DIRS.flatMap { File(root, it).listFiles()?.asList() ?: emptyList() }
            .filter { it.isFile && it.name.startsWith("msgstore") && it.name.contains(".crypt") }
            .maxByOrNull { it.lastModified() }
        val path = newest?.absolutePath ?: ""
        SaveUtils.saveWutsFilePath(path)
        return path
    }

    /** The entry the flow came from. */
    object c {
        private var entry = 0

        fun c(n: Int) {
            entry = n
        }
    }

    companion object {
        private val BACKUP_DIRS = listOf(
            "WhatsApp/Databases",
            "Android/media/com.whatsapp/WhatsApp/Databases"
        )
    }
}
