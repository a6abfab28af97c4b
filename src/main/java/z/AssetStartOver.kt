package z

import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel

/** A channel that can be restarted (start over); other assets are seekable as they are. */
fun ShortAsset.isStartOver(): Boolean = when (this) {
    is ShortChannel -> isRestartAvailable
    else -> true
}
