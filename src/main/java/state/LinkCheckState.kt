package state

/**
 * Whether a web session check is running on the server.
 */
object LinkCheckState {

    private var checking = false

    fun setChecking(checking: Boolean) {
        this.checking = checking
    }
}
