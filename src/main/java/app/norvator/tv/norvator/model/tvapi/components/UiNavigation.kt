package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcel
import android.os.Parcelable
import app.norvator.tv.norvator.model.tvapi.ComponentType

/**
 * What a navigation entry opens: one component of a given type.
 */
abstract class UiNavigation(open val type: ComponentType) : Parcelable

/** A component that stands for one item, named by its id. */
abstract class SingleComponent(type: ComponentType, val id: String) : UiNavigation(type)

/** Reads back the main component that writeParcelable(mainComponent, 0) wrote. */
fun readMainComponentFromParcel(source: Parcel): UiNavigation =
    requireNotNull(source.readParcelable(UiNavigation::class.java.classLoader)) { "no main component in parcel" }
