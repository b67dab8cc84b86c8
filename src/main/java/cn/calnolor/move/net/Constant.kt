package cn.calnolor.move.net

/**
 * A property value replaces the whole address, scheme and port included.
 */
object Constant {
    /**
     * The back-end's address: the `move.base_url` system property, else the back-end stand-in on
     * this machine. Read on each use, so a service built later follows a changed setting.
     */
    val base_url: String
        get() = System.getProperty("move.base_url", "http://127.0.0.1:8360/")
}
