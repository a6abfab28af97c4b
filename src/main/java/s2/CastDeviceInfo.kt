package s2

/** The cast device a session runs on, by the name it shows. */
data class CastDeviceInfo(val deviceName: String)
