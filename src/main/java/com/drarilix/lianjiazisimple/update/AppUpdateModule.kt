/*
 * Downloads an APK update through Android's DownloadManager, checks its size and SHA-256 against
 * values supplied from JavaScript, and opens the system installer, all exposed to React Native as
 * promise methods. One pending download is kept in SharedPreferences: its id, expected hash, size,
 * version, URL and file name. Every method reads and rewrites these keys. Start, poll, cancel and
 * install run one at a time on a single background thread. The usual order is startDownload, then
 * getPendingDownload until it reports "ready", then the permission checks, then
 * installPendingDownload. A failure is stored as a "failed" status with a reason, which polling
 * reports until a successful cleanup clears every key.
 */
package com.drarilix.lianjiazisimple.update

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.Settings
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.Executors

class AppUpdateModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
  private val downloadManager =
      reactContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
  private val prefs =
      reactContext.getSharedPreferences("lianjiazi_app_update_v1", Context.MODE_PRIVATE)
  /**
   * Having one worker thread means that each read-check-write sequence on the prefs finishes
   * before the next queued call starts; the version and permission methods further down do not use
   * it.
   */
  private val executor = Executors.newSingleThreadExecutor()

  override fun getName(): String = "LianjiaziAppUpdate"

  /**
   * React Native hands JavaScript numbers over as Double, so size and version arrive as Double and
   * are checked to be whole numbers before they are converted.
   */
  @ReactMethod
  fun startDownload(
      apkUrl: String,
      expectedSha256: String,
      expectedSize: Double,
      versionCode: Double,
      promise: Promise,
  ) {
    executor.execute {
      try {
        val validated = validateDownload(apkUrl, expectedSha256, expectedSize, versionCode)
        val expectedBytes = expectedSize.toLong()
        val expectedVersion = versionCode.toInt()
        val fileName = validated.lastPathSegment ?: throw IllegalArgumentException("APK 路径缺少文件名")
        // -1 means no download is recorded; queryStatus gives null when DownloadManager has no row
        // for the id, and null then fails both status tests below.
        val storedId = prefs.getLong(KEY_DOWNLOAD_ID, -1L)
        val existingStatus = if (storedId > 0) queryStatus(storedId) else null
        // Reuse the existing download when it is still running or already verified.
        if (matchesPendingManifest(
            validated.toString(), fileName, expectedSha256, expectedBytes, expectedVersion) &&
            (existingStatus in listOf(DownloadManager.STATUS_RUNNING, DownloadManager.STATUS_PAUSED,
                DownloadManager.STATUS_PENDING) ||
                (existingStatus == DownloadManager.STATUS_SUCCESSFUL &&
                    hasValidDownloadedApk(storedId)))) {
          promise.resolve(downloadIdMap(storedId))
          return@execute
        }
        // When reuse is not possible, the old download and its file must go first; with an id of
        // -1 only the stored file is deleted. On success, removeDownload has already cleared every
        // pending key.
        if (!removeDownload(storedId)) {
          markCleanupFailure()
          promise.reject("E_DOWNLOAD_CLEANUP", "无法清理旧安装包，请清理存储空间后重试")
          return@execute
        }
        val directory = reactApplicationContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            ?: throw IllegalStateException("应用下载目录不可用")
        // This is the same path that setDestinationInExternalFilesDir and removeDownload build;
        // the name passed the path regex, so it contains no slash and stays under updates/.
        val destination = File(directory, "updates/$fileName")
        destination.parentFile?.mkdirs()
        // The target path must be empty before enqueueing; if deletion fails, the name and version
        // are recorded so that polling reports STORAGE_CLEANUP_FAILED and a later cleanup can find
        // the file.
        if (destination.exists() && (!destination.delete() || destination.exists())) {
          markCleanupFailure(fileName, expectedVersion)
          promise.reject("E_DOWNLOAD_CLEANUP", "无法清理旧安装包，请清理存储空间后重试")
          return@execute
        }
        val request = DownloadManager.Request(validated)
            .setTitle("练家子 $expectedVersion 更新")
            .setDescription("正在下载安装包")
            .setMimeType(APK_MIME_TYPE)
            .setAllowedOverMetered(true)
            .setAllowedOverRoaming(false)
            .setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalFilesDir(
                reactApplicationContext,
                Environment.DIRECTORY_DOWNLOADS,
                "updates/$fileName",
            )
        val downloadId = downloadManager.enqueue(request)
        // These values are written only after enqueue returns an id; verifyDownloadedApk,
        // matchesPendingManifest and statusMap read them back.
        prefs
            .edit()
            .putLong(KEY_DOWNLOAD_ID, downloadId)
            .putString(KEY_EXPECTED_SHA, expectedSha256)
            .putLong(KEY_EXPECTED_SIZE, expectedBytes)
            .putInt(KEY_VERSION_CODE, expectedVersion)
            .putString(KEY_APK_URL, validated.toString())
            .putString(KEY_FILE_NAME, fileName)
            .apply()
        promise.resolve(downloadIdMap(downloadId))
      } catch (error: Exception) {
        // Validation errors from validateDownload and a missing download directory also end here,
        // carrying their own message.
        promise.reject("E_DOWNLOAD_START", error.message ?: "无法开始下载", error)
      }
    }
  }

  @ReactMethod
  fun getPendingDownload(promise: Promise) {
    executor.execute {
      try {
        promise.resolve(readPendingDownload())
      } catch (error: Exception) {
        promise.reject("E_DOWNLOAD_STATE", "无法读取下载状态", error)
      }
    }
  }

  /**
   * Nothing stored is not an error: removeDownload(-1) still deletes any file recorded by name and
   * then clears the prefs.
   */
  @ReactMethod
  fun cancelPendingDownload(promise: Promise) {
    executor.execute {
      try {
        val downloadId = prefs.getLong(KEY_DOWNLOAD_ID, -1L)
        if (!removeDownload(downloadId)) {
          markCleanupFailure(downloadId = downloadId)
          promise.reject("E_DOWNLOAD_CLEANUP", "无法清理旧安装包，请清理存储空间后重试")
          return@execute
        }
        promise.resolve(true)
      } catch (error: Exception) {
        promise.reject("E_DOWNLOAD_CANCEL", "无法清理更新下载", error)
      }
    }
  }

  @ReactMethod
  fun installPendingDownload(promise: Promise) {
    executor.execute {
      try {
        val downloadId = prefs.getLong(KEY_DOWNLOAD_ID, -1L)
        // The file is hashed again here rather than relying on an earlier "ready" result, so a
        // file that changed after polling is caught; a missing id goes through the same failure
        // path.
        if (downloadId <= 0 || !hasValidDownloadedApk(downloadId)) {
          val reason = markIntegrityFailure(downloadId)
          promise.reject(
              reason,
              if (reason == "INTEGRITY_CHECK_FAILED") "APK 完整性校验失败，请重新下载"
              else "无法清理旧安装包，请清理存储空间后重试",
          )
          return@execute
        }
        // From Android O, installing from this app needs a per-app grant that the user gives in
        // the settings opened by openUnknownSourcesSettings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            !reactApplicationContext.packageManager.canRequestPackageInstalls()) {
          promise.reject("E_INSTALL_PERMISSION_REQUIRED", "需要允许练家子安装应用")
          return@execute
        }

        // A content URI from DownloadManager rather than a file path; the read-grant flag below
        // lets the installer open it.
        val apkUri = downloadManager.getUriForDownloadedFile(downloadId)
            ?: throw IllegalStateException("系统无法读取已下载的 APK")
        // The promise is settled inside the posted block, so the outer catch only covers the
        // checks before this point.
        reactApplicationContext.runOnUiQueueThread {
          try {
            val intent =
                Intent(Intent.ACTION_VIEW).apply {
                  setDataAndType(apkUri, APK_MIME_TYPE)
                  addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                  addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            if (intent.resolveActivity(reactApplicationContext.packageManager) == null) {
              promise.reject("E_INSTALLER_UNAVAILABLE", "系统安装器不可用")
              return@runOnUiQueueThread
            }
            reactApplicationContext.startActivity(intent)
            promise.resolve(true)
          } catch (error: Exception) {
            promise.reject("E_INSTALL_LAUNCH", "无法打开系统安装器", error)
          }
        }
      } catch (error: Exception) {
        promise.reject("E_INSTALL_PREPARE", "无法准备安装包", error)
      }
    }
  }

  /**
   * Below Android O this per-app grant does not exist, so true is returned.
   */
  @ReactMethod
  fun canRequestPackageInstalls(promise: Promise) {
    promise.resolve(
        Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
            reactApplicationContext.packageManager.canRequestPackageInstalls())
  }

  @ReactMethod
  fun getInstalledVersion(promise: Promise) {
    try {
      // From Android 13, getPackageInfo takes a PackageInfoFlags object in place of the int
      // overload.
      val info = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        reactApplicationContext.packageManager.getPackageInfo(
          reactApplicationContext.packageName,
          PackageManager.PackageInfoFlags.of(0),
        )
      } else {
        reactApplicationContext.packageManager.getPackageInfo(reactApplicationContext.packageName, 0)
      }
      // longVersionCode exists from Android P onward; older releases have only the int
      // versionCode.
      val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        info.longVersionCode
      } else {
        @Suppress("DEPRECATION")
        info.versionCode.toLong()
      }
      promise.resolve(Arguments.createMap().apply {
        putDouble("versionCode", versionCode.toDouble())
        putString("versionName", info.versionName ?: "")
      })
    } catch (error: Exception) {
      promise.reject("E_INSTALLED_VERSION", "无法读取当前应用版本", error)
    }
  }

  @ReactMethod
  fun openUnknownSourcesSettings(promise: Promise) {
    // Without the per-app setting there is no page to show, so true is returned.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      promise.resolve(true)
      return
    }
    try {
      val intent =
          Intent(
                  Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                  Uri.parse("package:${reactApplicationContext.packageName}"),
              )
              .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      if (intent.resolveActivity(reactApplicationContext.packageManager) == null) {
        promise.reject("E_INSTALL_SETTINGS", "系统没有可用的安装来源设置页")
        return
      }
      reactApplicationContext.startActivity(intent)
      promise.resolve(true)
    } catch (error: Exception) {
      promise.reject("E_INSTALL_SETTINGS", "无法打开安装来源设置", error)
    }
  }

  // Only plain HTTPS URLs on the trusted host and release path are accepted.
  private fun validateDownload(
      apkUrl: String,
      expectedSha256: String,
      expectedSize: Double,
      versionCode: Double,
  ): Uri {
    val uri = Uri.parse(apkUrl)
    if (uri.scheme != "https" || uri.host != ALLOWED_HOST || (uri.port != -1 && uri.port != 443) ||
        uri.userInfo != null || uri.query != null || uri.fragment != null ||
        !ALLOWED_APK_PATH.matches(uri.encodedPath.orEmpty())) {
      throw IllegalArgumentException("APK 下载地址不受信任")
    }
    if (!SHA256_HEX.matches(expectedSha256)) {
      throw IllegalArgumentException("APK SHA-256 格式错误")
    }
    // Only whole byte counts from 1 to MAX_APK_BYTES are accepted; 1.5 fails the %1.0 test, and
    // NaN or infinity fail isFinite.
    if (!expectedSize.isFinite() || expectedSize % 1.0 != 0.0 || expectedSize !in 1.0..MAX_APK_BYTES.toDouble()) {
      throw IllegalArgumentException("APK 文件大小无效")
    }
    // Keeping the value within Int range means toInt in startDownload never clips it.
    if (!versionCode.isFinite() || versionCode % 1.0 != 0.0 || versionCode !in 1.0..Int.MAX_VALUE.toDouble()) {
      throw IllegalArgumentException("APK versionCode 无效")
    }
    return uri
  }

  /**
   * Checks run in this order: a stored failure, then no recorded id ("none"), then the
   * DownloadManager row, which decides between downloading, ready and failed.
   */
  private fun readPendingDownload(): WritableMap {
    failedStatusMap()?.let { return it }
    val downloadId = prefs.getLong(KEY_DOWNLOAD_ID, -1L)
    if (downloadId <= 0) return statusMap("none")

    downloadManager
        .query(DownloadManager.Query().setFilterById(downloadId))
        .use { cursor ->
          if (!cursor.moveToFirst()) {
            // The row is gone while the id is still stored, so the file and prefs are removed;
            // "none" is returned only if that cleanup worked.
            return if (removeDownload(downloadId)) {
              statusMap("none")
            } else {
              markCleanupFailure(downloadId = downloadId)
              statusMap("failed", "STORAGE_CLEANUP_FAILED")
            }
          }
          val status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
          val bytesDownloaded = cursor.getLong(
              cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
          val bytesTotal = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
          return when (status) {
            DownloadManager.STATUS_PENDING,
            DownloadManager.STATUS_RUNNING,
            DownloadManager.STATUS_PAUSED -> statusMap("downloading").apply {
              putDouble("downloadId", downloadId.toDouble())
              // Example: 3,000,000 of 12,000,000 bytes gives 0.25. A total that is not yet known
              // (0 or less) gives 0.0.
              putDouble("progress", if (bytesTotal > 0) (bytesDownloaded.toDouble() / bytesTotal).coerceIn(0.0, 1.0) else 0.0)
            }
            DownloadManager.STATUS_SUCCESSFUL -> {
              // A successful row becomes "ready" only after a full hash check, which rereads the
              // whole file on each poll.
              if (hasValidDownloadedApk(downloadId)) {
                statusMap("ready").apply {
                  putDouble("downloadId", downloadId.toDouble())
                  putDouble("progress", 1.0)
                }
              } else {
                statusMap("failed", markIntegrityFailure(downloadId))
              }
            }
            DownloadManager.STATUS_FAILED -> statusMap("failed", "DOWNLOAD_FAILED")
            else -> statusMap("failed", "DOWNLOAD_STATE_UNKNOWN")
          }
        }
  }

  /**
   * Returns true only when the DownloadManager record is removed or no longer visible and the
   * named file is gone. When clearPending is true, all pending keys are then cleared;
   * markIntegrityFailure passes false so it can write its own failure state.
   */
  private fun removeDownload(downloadId: Long, clearPending: Boolean = true): Boolean {
    if (downloadId > 0) {
      val removed = try { downloadManager.remove(downloadId) } catch (_: Exception) { 0 }
      // A remove count of 0 counts as failure only if the record can still be seen, and a failed
      // query counts as seen.
      if (removed <= 0 && isDownloadRecordVisible(downloadId)) return false
    }
    val fileName = prefs.getString(KEY_FILE_NAME, null)
    if (fileName.isNullOrBlank()) {
      if (clearPending) clearPending()
      return true
    }
    val directory = reactApplicationContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        ?: return false
    val file = File(directory, "updates/$fileName")
    val fileCleared = !file.exists() || (file.delete() && !file.exists())
    if (clearPending && fileCleared) clearPending()
    return fileCleared
  }

  /**
   * Any exception while opening or reading the download is treated as a failed check.
   */
  private fun hasValidDownloadedApk(downloadId: Long): Boolean =
      try { verifyDownloadedApk(downloadId) } catch (_: Exception) { false }

  /**
   * Deletes the download but records a failure: without the expected hash, size and URL, the
   * manifest can no longer match and "ready" can no longer be reached. The version is kept for
   * statusMap. The file name is removed only when cleanup worked, so a later cleanup can retry the
   * file.
   */
  private fun markIntegrityFailure(downloadId: Long): String {
    val cleared = removeDownload(downloadId, clearPending = false)
    val recordVisible = !cleared && downloadId > 0 && isDownloadRecordVisible(downloadId)
    val editor = prefs.edit().apply {
      if (recordVisible) putLong(KEY_DOWNLOAD_ID, downloadId) else remove(KEY_DOWNLOAD_ID)
      remove(KEY_EXPECTED_SHA)
      remove(KEY_EXPECTED_SIZE)
      remove(KEY_APK_URL)
      putString(KEY_PENDING_STATUS, "failed")
    }
    val reason = when {
      cleared -> "INTEGRITY_CHECK_FAILED"
      else -> "STORAGE_CLEANUP_FAILED"
    }
    editor.apply { if (cleared) remove(KEY_FILE_NAME); putString(KEY_FAILURE_REASON, reason) }.apply()
    return reason
  }

  /**
   * The default downloadId is read from the prefs at call time. A null fileName leaves the stored
   * name in place rather than removing it.
   */
  private fun markCleanupFailure(
      fileName: String? = null,
      versionCode: Int? = null,
      downloadId: Long = prefs.getLong(KEY_DOWNLOAD_ID, -1L),
  ) {
    val retainDownloadId = downloadId > 0 && isDownloadRecordVisible(downloadId)
    prefs.edit().apply {
      if (retainDownloadId) putLong(KEY_DOWNLOAD_ID, downloadId) else remove(KEY_DOWNLOAD_ID)
      remove(KEY_EXPECTED_SHA)
      remove(KEY_EXPECTED_SIZE)
      remove(KEY_APK_URL)
      if (!fileName.isNullOrBlank()) putString(KEY_FILE_NAME, fileName)
      if (versionCode != null && versionCode > 0) putInt(KEY_VERSION_CODE, versionCode)
      putString(KEY_PENDING_STATUS, "failed")
      putString(KEY_FAILURE_REASON, "STORAGE_CLEANUP_FAILED")
    }.apply()
  }

  /**
   * A query error counts as visible, so an id is kept rather than forgotten when its state cannot
   * be read.
   */
  private fun isDownloadRecordVisible(downloadId: Long): Boolean = try {
    queryStatus(downloadId) != null
  } catch (_: Exception) { true }

  /**
   * Both a "failed" status and a non-blank reason are needed before a stored failure is reported.
   */
  private fun failedStatusMap(): WritableMap? {
    val pendingStatus = prefs.getString(KEY_PENDING_STATUS, null)
    val reason = prefs.getString(KEY_FAILURE_REASON, null)
    return if (pendingStatus == "failed" && !reason.isNullOrBlank()) statusMap("failed", reason) else null
  }

  private fun queryStatus(downloadId: Long): Int? =
      downloadManager.query(DownloadManager.Query().setFilterById(downloadId)).use { cursor ->
        if (!cursor.moveToFirst()) null else
            cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
      }

  /**
   * Returns false if the expected size or hash is missing or malformed. This happens after a
   * failure clears them, and those keys are only filled again by startDownload.
   */
  private fun verifyDownloadedApk(downloadId: Long): Boolean {
    val expectedSize = prefs.getLong(KEY_EXPECTED_SIZE, -1).takeIf { it > 0 } ?: return false
    val expectedSha = prefs.getString(KEY_EXPECTED_SHA, null)
        ?.takeIf { SHA256_HEX.matches(it) } ?: return false
    val digest = MessageDigest.getInstance("SHA-256")
    downloadManager.openDownloadedFile(downloadId).use { fd ->
      ParcelFileDescriptor.AutoCloseInputStream(fd).use { input ->
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        var total = 0L
        while (true) {
          val read = input.read(buffer)
          if (read < 0) break
          digest.update(buffer, 0, read)
          total += read
          // Stop hashing as soon as the file grows past the expected size.
          if (total > expectedSize) return false
        }
        // Two lowercase hex digits per byte give 64 characters, in the same form that SHA256_HEX
        // requires of the stored hash.
        val actualSha = digest.digest().joinToString("") { "%02x".format(it) }
        return total == expectedSize && actualSha == expectedSha
      }
    }
  }

  /**
   * All five stored values must match the request; after a failure removes the hash, size and URL,
   * this is false and a fresh download is started.
   */
  private fun matchesPendingManifest(
      apkUrl: String,
      fileName: String,
      expectedSha: String,
      expectedSize: Long,
      versionCode: Int,
  ): Boolean =
      prefs.getString(KEY_APK_URL, null) == apkUrl &&
      prefs.getString(KEY_FILE_NAME, null) == fileName &&
      prefs.getString(KEY_EXPECTED_SHA, null) == expectedSha &&
      prefs.getLong(KEY_EXPECTED_SIZE, -1) == expectedSize &&
      prefs.getInt(KEY_VERSION_CODE, -1) == versionCode

  private fun downloadIdMap(downloadId: Long): WritableMap =
      Arguments.createMap().apply { putDouble("downloadId", downloadId.toDouble()) }

  /**
   * Fields are filled from whatever survived in the prefs; after markCleanupFailure, for example,
   * only the versionCode and fileName entries usually remain next to status and reason.
   */
  private fun statusMap(status: String, reason: String? = null): WritableMap =
      Arguments.createMap().apply {
        putString("status", status)
        if (reason != null) putString("reason", reason)
        val versionCode = prefs.getInt(KEY_VERSION_CODE, -1)
        if (versionCode > 0) putInt("versionCode", versionCode)
        val apkUrl = prefs.getString(KEY_APK_URL, null)
        if (!apkUrl.isNullOrBlank()) putString("apkUrl", apkUrl)
        val fileName = prefs.getString(KEY_FILE_NAME, null)
        if (!fileName.isNullOrBlank()) putString("fileName", fileName)
        val sha = prefs.getString(KEY_EXPECTED_SHA, null)
        if (!sha.isNullOrBlank()) putString("sha256", sha)
        val size = prefs.getLong(KEY_EXPECTED_SIZE, -1)
        if (size > 0) putDouble("sizeBytes", size.toDouble())
      }

  /**
   * Removes every key, including the failure markers, so the next poll reports "none".
   */
  private fun clearPending() {
    prefs
        .edit()
        .remove(KEY_DOWNLOAD_ID)
        .remove(KEY_EXPECTED_SHA)
        .remove(KEY_EXPECTED_SIZE)
        .remove(KEY_VERSION_CODE)
        .remove(KEY_APK_URL)
        .remove(KEY_FILE_NAME)
        .remove(KEY_PENDING_STATUS)
        .remove(KEY_FAILURE_REASON)
        .apply()
  }

  override fun invalidate() {
    // shutdownNow stops the worker when React tears down the module; tasks still queued are not
    // run.
    executor.shutdownNow()
    super.invalidate()
  }

  private companion object {
    const val ALLOWED_HOST = "download.vendor.example"
    /**
     * One release folder and a plain file name, so the last segment is safe to use under updates/.
     */
    val ALLOWED_APK_PATH = Regex("/releases/[A-Za-z0-9._-]+\\.apk")
    /**
     * Lower case only, as the computed digest is compared exactly.
     */
    val SHA256_HEX = Regex("[0-9a-f]{64}")
    const val APK_MIME_TYPE = "application/vnd.android.package-archive"
    /**
     * 512 MiB, or 536,870,912 bytes, the upper bound for expectedSize.
     */
    const val MAX_APK_BYTES = 512L * 1024L * 1024L
    /**
     * These are the stored key names; renaming one would leave earlier values unread on upgraded
     * installs.
     */
    const val KEY_DOWNLOAD_ID = "download_id"
    const val KEY_EXPECTED_SHA = "expected_sha256"
    const val KEY_EXPECTED_SIZE = "expected_size"
    const val KEY_VERSION_CODE = "version_code"
    const val KEY_APK_URL = "apk_url"
    const val KEY_FILE_NAME = "file_name"
    const val KEY_PENDING_STATUS = "pending_status"
    const val KEY_FAILURE_REASON = "failure_reason"
  }
}
