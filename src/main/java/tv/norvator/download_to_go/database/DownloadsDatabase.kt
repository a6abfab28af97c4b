/*
 * Declares the Room database, at schema version 2, that stores download and download-request
 * entities, converts custom field types through Converters, and exposes its single DAO through
 * downloadDao.
 */
package tv.norvator.download_to_go.database

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import dao.DownloadDao
import model.Converters
import model.DownloadEntity
import model.DownloadRequestEntity

@Database(entities = [DownloadEntity::class, DownloadRequestEntity::class],
    version = 2)
@TypeConverters(Converters::class)
abstract class DownloadsDatabase : RoomDatabase() {
    abstract fun downloadDao(): DownloadDao
}
