/*
 * A login form whose title and texts are translated. Its button passes the typed user name,
 * password and device id to the activity-scoped TvApiLoginViewModel. When the login completes, the
 * success flag is handed to the parent fragment manager as a fragment result for whoever listens
 * on "key_login_request_code". Subclasses can change the title.
 */
package login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.norvator.tv.norvator.ExApplication
import com.obteria.kplus.R
import viewmodel.TvApiLoginViewModel

/**
 * The TV API login form: user name and password; the outcome goes to the activity as the fragment
 * result "key_login_request_code" ("key_login_result": whether the login succeeded).
 */
open class LoginFragment : Fragment() {

    /**
     * Scoped to the activity, so the login state is shared with the activity and its other
     * fragments.
     */
    private val viewModel by activityViewModels<TvApiLoginViewModel>()

    /**
     * A getter, so the translator is fetched from the app component on every use.
     */
    protected val translator get() = ExApplication.component.translator()

    /**
     * Open so subclasses can show another title above the same form.
     */
    open fun title(): String = translator.translate("sg.ui.action.login")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.tvapi_login_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.login_title).text = title()
        // The user field's hint uses the same key as the title and the button.
        view.findViewById<EditText>(R.id.login_edit_text).hint = translator.translate("sg.ui.action.login")
        view.findViewById<EditText>(R.id.passwordEditText).hint = translator.translate("sg.ui.password.label")
        view.findViewById<Button>(R.id.loginButton).text = translator.translate("sg.ui.action.login")
        view.findViewById<Button>(R.id.loginButton).setOnClickListener {
            // The fields are read when the button is clicked and sent as they are, without
            // trimming and even when empty.
            viewModel.login(
                view.findViewById<EditText>(R.id.login_edit_text).text.toString(),
                view.findViewById<EditText>(R.id.passwordEditText).text.toString(),
                TvApiLoginViewModel.deviceId(requireContext())
            ) { succeeded ->
                parentFragmentManager.setFragmentResult("key_login_request_code", bundleOf("key_login_result" to succeeded))
            }
        }
    }
}
