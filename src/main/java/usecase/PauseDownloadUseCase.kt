/*
 * Hands the pause straight to the download manager that the repository returns on each call.
 */
package usecase

import repository.DownloadToGoRepository

/**
 * Pauses every download.
 */
class PauseDownloadUseCase(private val repository: DownloadToGoRepository) {
    fun execute() = repository.getDownloadManager().pauseDownloads()
}
