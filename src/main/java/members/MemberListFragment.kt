/*
 * Builds the member chooser in code: a title, a list of the members, an add button and a name
 * field with its save button. Everything is driven by the activity-shared MembersViewModel:
 * members fills the list and decides whether adding is allowed, addMemberShown shows the name
 * field, and a non-null selectedMember finishes the activity. A tap selects a member or, after
 * onActionMemberClick, opens EditMemberFragment for it.
 */
package members

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.Member
import app.norvator.tv.norvator.tvapi.view.MemberAvatar
import com.obteria.kplus.R

/**
 * Who is watching: the account's members (avatar and name). A member picked is the session's and
 * the screen closes; a long press turns on edit mode, where a member picked is renamed; the add
 * button (while places are free) opens a name field that creates a member.
 */
class MemberListFragment : Fragment() {

    /**
     * Shared with the activity, so EditMemberFragment works on the same state.
     */
    private val viewModel: MembersViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val translator = ExApplication.component.translator()
        val context = requireContext()
        val list = RecyclerView(context).apply {
            id = R.id.member_list
            layoutManager = LinearLayoutManager(context)
        }
        // The add button only asks the view model to show the name field; saving happens through
        // the save button.
        val add = Button(context).apply {
            id = R.id.member_add_button
            text = translator.translate("sg.ui.members.add")
            setOnClickListener { viewModel.openAddMember() }
        }
        // Hidden or shown with the save button by addMemberShown.
        val name = EditText(context).apply {
            id = R.id.member_name_input
            hint = translator.translate("sg.ui.members.name")
        }
        val save = Button(context).apply {
            id = R.id.member_save_button
            text = translator.translate("sg.ui.action.save")
            // Saving from here always creates a member (id null) that is not a kids member. A
            // blank name is ignored and the text is saved untrimmed.
            setOnClickListener { if (name.text.isNotBlank()) viewModel.saveMember(null, name.text.toString(), false) }
        }
        viewModel.members.observe(viewLifecycleOwner) { members ->
            list.adapter = MemberAdapter(members)
            // The button is shown only while places are free: with maxMembers 5, four members show
            // it and five hide it.
            add.visibility = if (members.size < viewModel.maxMembers) View.VISIBLE else View.GONE
        }
        viewModel.addMemberShown.observe(viewLifecycleOwner) { shown ->
            name.visibility = if (shown) View.VISIBLE else View.GONE
            // The save button follows the name field's visibility.
            save.visibility = name.visibility
        }
        // A member already selected when the view is created finishes the activity at once, since
        // LiveData delivers its current value.
        viewModel.selectedMember.observe(viewLifecycleOwner) { if (it != null) requireActivity().finish() }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { text = translator.translate("sg.ui.members.who") })
            // Height 0 with weight 1 gives the list all the height the other views leave.
            addView(list, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(add)
            addView(name)
            addView(save)
        }
    }

    private fun onMemberClicked(member: Member) {
        // When onActionMemberClick returns true, the tap edits the member instead of selecting it.
        if (viewModel.onActionMemberClick()) {
            parentFragmentManager.beginTransaction()
                .replace(id, EditMemberFragment.forMember(member))
                .addToBackStack(null)
                .commit()
            // showActionButtons(false) is passed after the editor is opened, presumably leaving
            // edit mode.
            viewModel.showActionButtons(false)
        } else {
            viewModel.selectMember(member)
        }
    }

    /**
     * Keeps the row's views so binding needs no findViewById.
     */
    private class MemberHolder(val row: LinearLayout, val avatar: MemberAvatar, val name: TextView) : RecyclerView.ViewHolder(row)

    /**
     * Inner so rows can reach viewModel and onMemberClicked of the fragment.
     */
    private inner class MemberAdapter(private val members: List<Member>) : RecyclerView.Adapter<MemberHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberHolder {
            val avatar = MemberAvatar(parent.context)
            // Padding values are raw pixels, not dp.
            val name = TextView(parent.context).apply { setPadding(24, 0, 0, 0) }
            val row = LinearLayout(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setPadding(24, 16, 24, 16)
                // The avatar is 96 × 96 pixels whatever the screen density.
                addView(avatar, LinearLayout.LayoutParams(96, 96))
                addView(name)
            }
            return MemberHolder(row, avatar, name)
        }

        override fun onBindViewHolder(holder: MemberHolder, position: Int) {
            val member = members[position]
            // With a label the text is "name (label)", for example "Guest (kids)"; without one,
            // just the name.
            holder.name.text = member.label?.let { "${member.name} ($it)" } ?: member.name
            holder.avatar.setAvatar(member.icon.url)
            // Only the avatar takes clicks, not the whole row.
            holder.avatar.setOnClickListener { onMemberClicked(member) }
            // Returning true consumes the long press, so no click follows.
            holder.avatar.setOnLongClickListener { viewModel.showActionButtons(true); true }
        }

        override fun getItemCount(): Int = members.size
    }

    companion object {
        /**
         * Uses replace without a back stack entry, so back doesn't return to what the container
         * held before.
         */
        fun show(fragmentManager: FragmentManager, containerId: Int) {
            fragmentManager.beginTransaction().replace(containerId, MemberListFragment()).commit()
        }
    }
}
