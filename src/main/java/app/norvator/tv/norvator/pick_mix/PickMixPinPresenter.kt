package app.norvator.tv.norvator.pick_mix

import android.os.Bundle
import data.DataProvider

/** Confirms a pick&mix channel change with the account's PIN. */
interface PickMixPinPresenter {
    fun attach(view: PickMixPinView, dataProvider: DataProvider)
    fun handleExtras(extras: Bundle?)
    fun checkPin(pin: String)
}
