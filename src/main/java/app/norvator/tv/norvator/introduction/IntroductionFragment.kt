/*
 * Fills one introduction page from the Introduction stored in its arguments. Whatever the
 * Introduction does not set keeps the layout's defaults.
 */
package app.norvator.tv.norvator.introduction

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.norvator.tv.norvator.model.Introduction
import com.obteria.kplus.R

/**
 * One page of the first-run introduction: its background, title and description. Without an
 * introduction in its arguments it is the empty closing page.
 */
class IntroductionFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.introduction_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The one-argument getSerializable is deprecated on newer Android levels. The safe cast
        // treats any other stored type as a missing introduction, which leaves the empty page.
        @Suppress("DEPRECATION")
        val introduction = arguments?.getSerializable(INTRODUCTION_EXTRA) as? Introduction ?: return
        view.findViewById<TextView>(R.id.intro_title).text = introduction.title
        view.findViewById<TextView>(R.id.intro_description).text = introduction.text
        // A background of 0 means none, and the layout's own image stays.
        if (introduction.background != 0) view.findViewById<ImageView>(R.id.intro_background).setImageResource(introduction.background)
    }

    private companion object {
        const val INTRODUCTION_EXTRA = "extra_introduction"
    }
}
