package xg

/** The icon font's glyphs (the player's helpers pick codes on it). */
object FontIcons
