package cn.calnolor.move.bean

/**
 * Plain reply of the back-end: only its message (UV posts, account cancellation); also kept in
 * preferences by ListDataStep / ListDataSave.
 */
class Bean {
    /**
     * Defaults to empty text for a reply that omits msg.
     */
    var msg: String = ""
}
