package cn.calnolor.move.bean

/**
 * Agreement and service pages (隐私协议, 用户协议, 联系客服, 提现协议) with their urls.
 */
class H5AllBean {
    var msg: String = ""
    /**
     * Starts empty, so a reply without data gives an empty list.
     */
    var data: MutableList<DataBean> = mutableListOf()

    class DataBean {
        var activity_name: String = ""
        var h5_url: String = ""
    }
}
