package data

/**
 * Settings the TV API gives for the whole system.
 */
class SystemSettings(private val tvApiRepository: TvApiRepository) {
    /** Where channel logos are, by channel title; empty when the system does not say. */
    fun channelIconBaseUrl(): String = tvApiRepository.system().legacyParams?.channelIconBaseUrl.orEmpty()
}
