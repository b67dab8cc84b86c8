package cn.calnolor.move.bean

/**
 * Reply of the SMS code request: msg "ok", the key the code is checked against and the text shown
 * to the user.
 */
class PhoneCodeBean {
    var msg: String = ""
    /**
     * Preset so a reply without data leaves both fields as empty text.
     */
    var data: DataBean = DataBean()

    class DataBean {
        var verification_key: String = ""
        var smsMsg: String = ""
    }
}
