package cn.calnolor.move.bean

/**
 * Today's sign state of the logged-in user: isSign 1 when signed.
 */
class DailyBean {
    /**
     * Defaults to 0, so a reply without isSign reads as unsigned.
     */
    var isSign: Int = 0
}
