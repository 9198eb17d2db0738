// Stand-in for the floating-tutorial library (not served by any registry): dp to pixels.
package xyz.klinker.android.floating_tutorial.util

import android.content.Context

object DensityConverter {
    @JvmStatic
    fun toDp(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density).toInt()
}
