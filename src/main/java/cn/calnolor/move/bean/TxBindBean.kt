package cn.calnolor.move.bean

/**
 * Reply of the Alipay binding ("edit") and its query ("view"); a successful binding's msg holds "成功".
 */
class TxBindBean {
    /**
     * Success is read from the words of msg, not a code.
     */
    var msg: String = ""
}
