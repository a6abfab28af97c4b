package app.norvator.tv.norvator.model.login

/** Helper class designed to carry URL and information whether the fragment should be closed. */
data class UrlData(
    val url: String,
    val shouldCloseFragment: Boolean
)
