package app.norvator.tv.norvator.tvapi.view

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.button.MaterialButton

/** The button of a device list that hands playback to a smart TV. */
class CastButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : MaterialButton(context, attrs)
