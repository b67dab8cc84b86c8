package cn.calnolor.move.bean

/**
 * Reply of the logins (SMS code, one-tap, WeChat): msg "登录成功" with the token, the phone (empty
 * for a WeChat account with no phone yet) and the WeChat unionid (empty without WeChat).
 */
class ShanYanLoginBean {
    var msg: String = ""
    var token: String = ""
    /**
     * Test for empty text to spot a WeChat account without phone.
     */
    var phone: String = ""
    var unionid: String = ""
}
