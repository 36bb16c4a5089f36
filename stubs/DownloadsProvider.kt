// Stand-in for Android's system download provider (content authority "downloads"), which
// Robolectric lacks. DownloadManager.openDownloadedFile asks it for a download's file; it opens
// the file that the download wrote, as DownloadManager records it. It is the system's, not the
// app's, so the host registers it: tests and the example, never the manifest.
package stubs

import android.app.DownloadManager
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File
import java.io.FileNotFoundException

class DownloadsProvider : ContentProvider() {
  override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
    val downloadManager = context!!.getSystemService(DownloadManager::class.java)!!
    val localUri = downloadManager
        .query(DownloadManager.Query().setFilterById(ContentUris.parseId(uri)))
        .use { cursor ->
          if (!cursor.moveToFirst()) null
          else cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI))
        } ?: throw FileNotFoundException("no download for $uri")
    return ParcelFileDescriptor.open(File(Uri.parse(localUri).path!!), ParcelFileDescriptor.MODE_READ_ONLY)
  }

  override fun onCreate(): Boolean = true

  override fun query(
      uri: Uri,
      projection: Array<String>?,
      selection: String?,
      selectionArgs: Array<String>?,
      sortOrder: String?,
  ): Cursor = throw UnsupportedOperationException()

  override fun getType(uri: Uri): String = throw UnsupportedOperationException()

  override fun insert(uri: Uri, values: ContentValues?): Uri = throw UnsupportedOperationException()

  override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int =
      throw UnsupportedOperationException()

  override fun update(
      uri: Uri,
      values: ContentValues?,
      selection: String?,
      selectionArgs: Array<String>?,
  ): Int = throw UnsupportedOperationException()
}
