package app.norvator.tv.norvator.pick_mix

/** The pick&mix PIN screen as its presenter drives it. */
interface PickMixPinView {
    fun populateLabels()
    fun onPinVerified()
    fun showError(message: String)
    fun showFirstEntryError()
}
