package z

import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortEpg

/** A channel or programme that can be restarted (start over); other assets are seekable as they are. */
fun ShortAsset.isStartOver(): Boolean = when (this) {
    is ShortChannel -> isRestartAvailable
    is ShortEpg -> isRestartAvailable
    else -> true
}
