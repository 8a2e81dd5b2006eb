package mt.cydalin.baselibrary.network_report

/**
 * The server's answer: code 0 is success, otherwise msg says why.
 */
class ResponseBean<T>(val code: Int, val msg: String?, val data: T)
