package livetv

import app.norvator.tv.norvator.model.tvapi.AdapterType

/** A linear list pages by swiping; a grid keeps swipes for its own scrolling. */
fun AdapterType.isUserInputEnabled(): Boolean = this == AdapterType.LINEAR
