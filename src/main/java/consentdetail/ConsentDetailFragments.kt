/*
 * Shows one consent from the activity-wide ConsentViewModel and writes its switch back to it.
 * create(id) puts the consent id into the arguments, and onViewCreated reads it there. Every
 * change of consentData then redraws the title, the text and the switch for that id. A consent the
 * model doesn't know leaves the views as they are.
 */
package consentdetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.obteria.kplus.R
import consent.ConsentViewModel

/** One consent: its label and text, and the switch that gives or takes it back. */
class ConsentDetailFragments : Fragment() {

    private val viewModel by activityViewModels<ConsentViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.gdpr_detail_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The arguments must come from create, because the !! throws when the view is made without
        // the id.
        val id = requireArguments().getString(KEY_ID)!!
        viewModel.consentData().observe(viewLifecycleOwner) {
            val consent = viewModel.consent(id) ?: return@observe
            view.findViewById<TextView>(R.id.consent_title).text = consent.label
            view.findViewById<TextView>(R.id.consent_text).text = consent.textLabel
            val switch = view.findViewById<SwitchCompat>(R.id.consent_switch)
            // The listener is removed while isChecked is set, so showing a stored choice doesn't
            // call setAllowed again.
            switch.setOnCheckedChangeListener(null)
            switch.isChecked = consent.isAllowed
            switch.setOnCheckedChangeListener { _, allowed -> viewModel.setAllowed(id, allowed) }
        }
    }

    companion object {
        private const val KEY_ID = "consent_id"

        fun create(consentId: String) = ConsentDetailFragments().apply { arguments = bundleOf(KEY_ID to consentId) }
    }
}
