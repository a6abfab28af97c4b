/*
 * A one-field form that saves a member's name through the activity-shared MembersViewModel. A null
 * id creates a member, and an existing id renames that member, keeping its kids flag. The activity
 * finishes once the view model's selectedMember becomes non-null. Use forMember to edit; create
 * the fragment without arguments to add.
 */
package members

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.Member
import com.obteria.kplus.R

/**
 * A member's name: a new member (without arguments) or the one given renamed; the member saved is
 * the session's and the screen closes.
 */
class EditMemberFragment : Fragment() {

    /**
     * Shared with the activity, so a member saved here is seen by the other members screens.
     */
    private val viewModel: MembersViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val translator = ExApplication.component.translator()
        // Without arguments the id is null, the name empty and kids false.
        val memberId = arguments?.getString(ARG_ID)
        val kids = arguments?.getBoolean(ARG_KIDS) ?: false
        val name = EditText(requireContext()).apply {
            id = R.id.member_name_input
            hint = translator.translate("sg.ui.members.name")
            // The field starts with the member's current name, or empty for a new member.
            setText(arguments?.getString(ARG_NAME).orEmpty())
        }
        val save = Button(requireContext()).apply {
            id = R.id.member_save_button
            text = translator.translate("sg.ui.action.save")
            // A blank or all-space name does nothing. The text is saved untrimmed, along with the
            // id and kids flag from the arguments.
            setOnClickListener { if (name.text.isNotBlank()) viewModel.saveMember(memberId, name.text.toString(), kids) }
        }
        // LiveData hands over its current value on observe, so if a member is already selected,
        // the activity finishes as soon as the view is created.
        viewModel.selectedMember.observe(viewLifecycleOwner) { if (it != null) requireActivity().finish() }
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            addView(name)
            addView(save)
        }
    }

    companion object {
        private const val ARG_ID = "memberId"
        private const val ARG_NAME = "memberName"
        private const val ARG_KIDS = "memberKids"

        /**
         * Copies id, name and kids into the arguments so the fragment keeps them when it is
         * recreated.
         */
        fun forMember(member: Member) = EditMemberFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_ID, member.id)
                putString(ARG_NAME, member.name)
                putBoolean(ARG_KIDS, member.kids)
            }
        }
    }
}
