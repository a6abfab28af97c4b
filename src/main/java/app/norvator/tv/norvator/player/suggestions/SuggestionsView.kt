/*
 * Shows a panel of suggested next items with a title, a back button and a countdown label. The
 * init block inflates the layout, injects the translator and looks up the child views once. bind()
 * then wires the title, the back click and a horizontal list to one callback. setCounter() can be
 * called repeatedly to refresh or clear the countdown text.
 */
package app.norvator.tv.norvator.player.suggestions

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import com.obteria.kplus.R
import extensions.lifecycleScope
import javax.inject.Inject
import kotlinx.coroutines.launch
import suggestion.SuggestionCallback
import suggestion.SuggestionsAdapter
import translation.Translator
import tv.norvator.norvator_components.FontImageView

class SuggestionsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Stays null until bind() runs, and each bind() replaces it with a new adapter.
     */
    private var adapter: SuggestionsAdapter? = null

    private val counter: TextView

    private val back: FontImageView

    private val containerTitle: TextView

    private val suggestionRecyclerView: RecyclerView

    @Inject
    lateinit var translator: Translator


    init {
        // Inflating has to come first, because the findViewById calls below only find children of
        // this inflated layout.
        inflate(context, R.layout.suggestions_container, this)
        // Injection fills translator, which bind() and setCounter() need before they can use it.
        ExApplication.component.inject(this)
        counter = findViewById(R.id.next_counter)
        back = findViewById(R.id.back)
        containerTitle = findViewById(R.id.container_title)
        suggestionRecyclerView = findViewById(R.id.suggestion_recycler_view)
    }

    private fun setupRecyclerView(model: NextAssetsModel, suggestionCallback: SuggestionCallback) {
        adapter = SuggestionsAdapter(model, suggestionCallback, translator)
        suggestionRecyclerView.adapter = adapter
        // A horizontal, non-reversed list, so the suggestions scroll sideways.
        suggestionRecyclerView.layoutManager =
            LinearLayoutManager(suggestionRecyclerView.context, LinearLayoutManager.HORIZONTAL, false)
    }

    private fun setupViews(suggestionCallback: SuggestionCallback) {
        containerTitle.text = translator.translate("sg.ui.endlessplay")
        back.setOnClickListener { onBackClicked(suggestionCallback) }
    }

    /**
     * The title, the back button and the adapter all report to the same callback, so every user
     * action goes to one receiver.
     */
    fun bind(nextAssetsModel: NextAssetsModel, suggestionCallback: SuggestionCallback) {
        setupViews(suggestionCallback)
        setupRecyclerView(nextAssetsModel, suggestionCallback)
    }

    // Shows the translated countdown label, or clears it when there is no count.
    fun setCounter(e: Int?) {
        e?.let {
            // The count is passed as the single format argument, for example 5 becomes arrayOf(5).
            // Only this branch runs in a coroutine; the null branch clears the label at once.
            lifecycleScope.launch { counter.text = translator.translateWithArgs("sg.ui.player.binge.label", arrayOf(it)) }
        } ?: run {
            counter.text = ""
        }

    }

    /**
     * The back button only forwards to the callback and does nothing else.
     */
    private fun onBackClicked(suggestionCallback: SuggestionCallback) {
        suggestionCallback.onBackClick()
    }
}
