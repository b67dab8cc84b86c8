package cn.calnolor.move.bean

/**
 * Recommended products; msg is "ok" when data holds the list.
 */
class ProductBean {
    var msg: String = ""
    /**
     * Starts empty, so a reply without data gives an empty list.
     */
    var data: MutableList<DataBean> = mutableListOf()

    class DataBean {
        var id: Int = 0
        var title: String = ""
        var introduce: String = ""
        var img: String = ""
        var url: String = ""
    }
}
