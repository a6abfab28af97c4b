/*
 * Holds one selectable option: a typed value, title, description and a mutable actual flag.
 */
package app.norvator.tv.norvator.ds.models.choose_option

class ChooseOption {

    data class OptionModel<M>(val type: M, val title: String, val desc: String, var actual: Boolean)

}
