/*
 * Describes four data-usage choices: low, average, better and best. Each pairs a restriction type
 * with a caller-given quality level, fixed title and description keys, and a flag for whether it
 * is the current choice. Because the class is sealed, a when over its subclasses needs no else
 * branch.
 */
package app.norvator.tv.norvator.ds.models.choose_option

import app.norvator.tv.norvator.model.settings.RestrictionType

sealed class OptionModel(
    val type: RestrictionType,
    val quality: Int,
    val title: String,
    val desc: String,
    var actual: Boolean,
) {
    class OptionLow(qualityLevel: Int, isActual: Boolean) : OptionModel(
        RestrictionType.LOW,
        qualityLevel,
        "sg.ui.mobiledata.usage.low.title",
        "sg.ui.mobiledata.usage.low.desc",
        isActual
    )

    class OptionAverage(qualityLevel: Int, isActual: Boolean) : OptionModel(
        RestrictionType.AVERAGE,
        qualityLevel,
        "sg.ui.mobiledata.usage.average.title",
        "sg.ui.mobiledata.usage.average.desc",
        isActual
    )

    class OptionBetter(qualityLevel: Int, isActual: Boolean) : OptionModel(
        RestrictionType.BETTER,
        qualityLevel,
        "sg.ui.mobiledata.usage.better.title",
        "sg.ui.mobiledata.usage.better.desc",
        isActual
    )

    class OptionBest(qualityLevel: Int, isActual: Boolean) : OptionModel(
        RestrictionType.BEST,
        qualityLevel,
        "sg.ui.mobiledata.usage.best.title",
        "sg.ui.mobiledata.usage.best.desc",
        isActual
    )

}
