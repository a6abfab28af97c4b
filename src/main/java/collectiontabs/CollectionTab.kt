package collectiontabs

import app.norvator.tv.norvator.model.tvapi.CollectionRow

/** One tab of the live TV view: its title and the row of assets it pages to. */
data class CollectionTab(val title: String, val row: CollectionRow)
