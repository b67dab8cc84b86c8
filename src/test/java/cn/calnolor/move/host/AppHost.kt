package cn.calnolor.move.host

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The README's start (`mvn test -Dtest=AppHost`): Robolectric, as the host, launches the manifest's
 * launcher intent through the Application class with the back-end stand-in running, prints the texts
 * on the screen and saves a screenshot to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost : AppTest() {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Host.launch<Activity>(app.packageManager.getLaunchIntentForPackage(app.packageName)!!).get()
        Host.settle(3000)
        val screens = listOf(activity.window.decorView) + ShadowDialog.getShownDialogs().filter { it.isShowing }
            .map { it.window!!.decorView }
        println("== ${activity.javaClass.simpleName} ==")
        screens.forEach { printTexts(it) }
        println("screenshot: ${save(screens).absolutePath}")
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }

    private fun save(screens: List<View>): File {
        val root = screens[0]
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        root.draw(canvas)
        for (dialog in screens.drop(1)) {
            canvas.drawColor(0x66000000)
            val gravity = (dialog.layoutParams as? android.view.WindowManager.LayoutParams)?.gravity ?: 0
            val top = if (gravity and Gravity.VERTICAL_GRAVITY_MASK == Gravity.BOTTOM) root.height - dialog.height
            else (root.height - dialog.height) / 2
            canvas.save()
            canvas.translate(((root.width - dialog.width) / 2).toFloat(), top.toFloat())
            dialog.draw(canvas)
            canvas.restore()
        }
        val file = File(System.getProperty("screen.out", "target/screen.png"))
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
