/*
 * Shows or hides a view with a half-second scale animation around its centre, growing from nothing
 * or shrinking to nothing, and then runs the caller's callback.
 */
package app.norvator.tv.norvator.ds.models

import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

object UView {
    @JvmStatic
    fun scaleAnimation(view: View, show: Boolean, onAnimationEnd: () -> Unit) {
        // The view is made visible before growing so the animation can be seen, while hiding sets
        // it gone only when the animation ends.
        if (show) view.visibility = View.VISIBLE
        val alphaFrom = if (show) 0f else 1f
        val alphaTo = if (show) 1f else 0f

        val scaleAnimation = ScaleAnimation(
            alphaFrom,
            alphaTo,
            alphaFrom,
            alphaTo,
            (view.width / 2).toFloat(),
            (view.height / 2).toFloat()
        )

        scaleAnimation.apply {

            duration = 500
            interpolator = FastOutSlowInInterpolator()
            // Keeps the final scale after the animation ends, so a hidden view stays shrunk.
            fillAfter = true
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(p0: Animation?) {}

                override fun onAnimationRepeat(p0: Animation?) {}

                override fun onAnimationEnd(p0: Animation?) {
                    if(!show) view.visibility = View.GONE
                    onAnimationEnd.invoke()
                }
            })
        }

        view.startAnimation(scaleAnimation)
    }
}
