package cn.calnolor.move.bean

/**
 * Plain reply of the back-end: only its message (UV posts, account cancellation); also kept in
 * preferences by ListDataStep / ListDataSaveShell15.
 */
class Bean {
    var msg: String = ""
}
