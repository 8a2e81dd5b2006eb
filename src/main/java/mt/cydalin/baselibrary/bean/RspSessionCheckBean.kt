package mt.cydalin.baselibrary.bean

/**
 * The web session check's answer; times are in milliseconds.
 */
class RspSessionCheckBean(
    val has_session: Boolean,
    val next_time: Long,
    val now_time: Long,
    val refreshing: Boolean
)
