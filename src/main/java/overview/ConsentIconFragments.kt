/*
 * Shows the consent overview with a glyph taken from its arguments and a close button, and lists
 * the consents from the activity-scoped ConsentViewModel. The hosting activity must be a
 * ConsentFlow; the close button and each consent row call it, so closing and opening a consent's
 * detail are handled outside the fragment. The list is rebuilt whenever the consent data changes,
 * and the view model is shared with the activity and its other fragments.
 */
package overview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.norvator.tv.norvator.ExApplication
import com.obteria.kplus.R
import consent.ConsentFlow
import consent.ConsentViewModel

/** The consent overview under its icon: the text, one row per consent (opens its detail), close. */
class ConsentIconFragments : Fragment() {

    private val viewModel by activityViewModels<ConsentViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.gdpr_overview_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A host activity that is not a ConsentFlow makes this cast throw ClassCastException.
        val flow = requireActivity() as ConsentFlow
        // The argument is hex text for a code point, turned into the one or two chars of that
        // character; a missing argument throws at the !!, and non-hex text throws
        // NumberFormatException.
        view.findViewById<TextView>(R.id.consent_icon).text = String(Character.toChars(requireArguments().getString(KEY_ICON)!!.toInt(16)))
        view.findViewById<Button>(R.id.consent_close).text = ExApplication.component.translator().translate("sg.ui.action.close")
        view.findViewById<Button>(R.id.consent_close).setOnClickListener { flow.close() }
        // Observed with the view's lifecycle so updates stop when the view is destroyed; null data
        // leaves the screen as it is.
        viewModel.consentData().observe(viewLifecycleOwner) { data ->
            if (data == null) return@observe
            view.findViewById<TextView>(R.id.consent_title).text = data.label
            view.findViewById<TextView>(R.id.consent_text).text = data.textLabel
            val list = view.findViewById<LinearLayout>(R.id.consent_list)
            // Cleared first so each update replaces the rows instead of adding to them.
            list.removeAllViews()
            data.options.forEach { consent ->
                list.addView(Button(requireContext()).apply {
                    text = consent.label
                    // Each row passes its own consent id to the flow.
                    setOnClickListener { flow.onConsentSelected(consent.id) }
                })
            }
        }
    }

    companion object {
        private const val KEY_ICON = "icon"

        /** The overview under the icon-font glyph with this hex code (e.g. "e953"). */
        fun create(icon: String) = ConsentIconFragments().apply { arguments = bundleOf(KEY_ICON to icon) }
    }
}
