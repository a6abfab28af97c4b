/*
 * Room DAO of two tables. Download requests are inserted, looked up and deleted by id; downloads
 * are inserted, looked up by id and given a new last position.
 */
package dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import model.DownloadEntity
import model.DownloadRequestEntity

@Dao
interface DownloadDao {
    /**
     * REPLACE deletes a row that clashes on a unique key and inserts the new one, so a clashing
     * insert overwrites instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRequest(request: DownloadRequestEntity)

    @Query("SELECT * FROM download_requests WHERE id = :id")
    fun getRequest(id: String): DownloadRequestEntity?

    @Query("DELETE FROM download_requests WHERE id = :id")
    fun deleteRequest(id: String)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertDownload(download: DownloadEntity)

    @Query("SELECT * FROM downloads WHERE id = :id")
    fun getDownload(id: String): DownloadEntity?

    @Query("UPDATE downloads SET lastPosition = :position WHERE id = :id")
    fun updateLastPosition(id: String, position: Long)
}
