package cn.calnolor.move.bean

/**
 * The ad switch: data.status 1 turns the ads on.
 */
class CsjSwitchBean {
    var msg: String = ""
    /**
     * Preset so a reply without data still yields a readable status.
     */
    var data: DataBean = DataBean()

    class DataBean {
        var status: Int = 0
    }
}
