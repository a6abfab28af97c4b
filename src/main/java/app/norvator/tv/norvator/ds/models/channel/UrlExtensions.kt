package app.norvator.tv.norvator.ds.models.channel

/** The URL with exactly one trailing slash. */
fun String.getByAppendingSingleSlash(): String = trimEnd('/') + "/"
