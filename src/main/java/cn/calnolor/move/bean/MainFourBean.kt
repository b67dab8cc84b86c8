package cn.calnolor.move.bean

/**
 * Welfare activities of one type ("1": the app's welfare pages, "2": the home cards); msg is "ok"
 * when data holds the list.
 */
class MainFourBean {
    var msg: String = ""
    /**
     * Starts empty, so a reply without data still gives an iterable list.
     */
    var data: MutableList<DataBean> = mutableListOf()

    class DataBean {
        var id: Int = 0
        var activity_name: String = ""
        var h5_url: String = ""
        var img_src: String = ""
    }
}
