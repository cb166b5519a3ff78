/*
 * Runs the launch path under Robolectric and records what the first real screen shows. The splash
 * activity is built, and the intent it fired names the activity that is built and made visible
 * next. That screen's decor view is written to target/start/: an indented view tree in main.txt
 * and, when native graphics can draw, a PNG in main.png. The same text is printed to standard
 * output.
 */
package com.talretec

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talretec.activities.SplashScreen
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): the launcher activity under Robolectric, with the real Application, followed
 * to the screen it opens. What that screen shows is written to target/start/: a PNG of the window and the
 * visible views as text.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {
    @Test
    fun start() {
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        // asSubclass turns the class name from the recorded intent into an activity class, and
        // visible() attaches the window so its views get real sizes.
        val screen = Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next)
            .setup().visible().get()
        val out = File("target/start").apply { mkdirs() }
        val root = screen.window.decorView
        val text = StringBuilder("${next.component!!.className}\n")
        describe(root, 0, text)
        File(out, "main.txt").writeText(text.toString())
        try {
            // createBitmap rejects a zero width or height, which a view that was never laid out
            // would have, so each side is raised to at least 1.
            val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File(out, "main.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        } catch (e: Throwable) {
            File(out, "main.txt").appendText("\nno picture: native graphics cannot draw here ($e)\n")
        }
        print(text)
    }

    /**
     * Walks the tree depth first and writes one line per visible view, indented two spaces per
     * level, with class name, resource id name, text and size; the early return skips a hidden
     * view's whole subtree.
     */
    private fun describe(v: View, depth: Int, out: StringBuilder) {
        if (v.visibility != View.VISIBLE) return
        // v.id > 0 skips views with no id, and runCatching turns an id with no resource entry,
        // which makes getResourceEntryName throw, into no name.
        val id = if (v.id > 0) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null
        out.append("  ".repeat(depth)).append(v.javaClass.simpleName)
        if (id != null) out.append(" #").append(id)
        if (v is TextView && v.text.isNotEmpty()) out.append(" \"").append(v.text).append('"')
        out.append(" ${v.width}x${v.height}\n")
        if (v is ViewGroup) for (i in 0 until v.childCount) describe(v.getChildAt(i), depth + 1, out)
    }
}
