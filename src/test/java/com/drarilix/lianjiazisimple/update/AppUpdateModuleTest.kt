/*
 * Checks the update module through ReactHost, which builds a fresh module for each test instance
 * and turns each promise into an Answer. The helpers start a download with a manifest the module
 * accepts: the 4096-byte apk, its hash, its size and version 2. Each test then plays
 * DownloadManager's side with report and finish, and reads the module's state through
 * getPendingDownload. The tests cover queuing, progress, the check of the finished file, reuse or
 * replacement when a manifest repeats or changes, cancel and cleanup, the install and settings
 * intents, and the refusals for bad input or missing permission.
 */
package com.drarilix.lianjiazisimple.update

import android.app.DownloadManager.STATUS_FAILED
import android.app.DownloadManager.STATUS_RUNNING
import android.content.Intent
import android.os.Environment
import android.provider.Settings
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppUpdateModuleTest {
  /**
   * ReactHost's init enqueues one unrelated request first, so requestCount below includes it.
   */
  private val host = ReactHost()
  private val module = host.module
  private val downloads = shadowOf(host.downloadManager)
  /**
   * Bytes 0..255 repeated 16 times; sha is their lowercase hex digest, so finish(id, apk) writes a
   * file that matches the default manifest.
   */
  private val apk = ByteArray(4096) { it.toByte() }
  private val sha = ReactHost.sha256Hex(apk)

  /**
   * Each test overrides only the field it exercises.
   */
  private fun start(url: String = URL, sha256: String = sha, size: Double = 4096.0, version: Double = 2.0) =
      host.call { module.startDownload(url, sha256, size, version, it) }

  /**
   * Throws a ClassCastException if start was rejected, because map casts the answer's value.
   */
  private fun startedId() = start().map.getDouble("downloadId").toLong()

  private fun pending() = host.call(module::getPendingDownload).map

  private fun install() = host.call(module::installPendingDownload)

  @Test
  fun packageRegistersTheModuleUnderItsJavaScriptName() {
    assertEquals("LianjiaziAppUpdate", module.name)
  }

  @Test
  fun startDownloadQueuesTheApkIntoTheUpdatesFolder() {
    val id = startedId()
    // The module's download is 1 because ReactHost already used id 0.
    assertEquals(1L, id)
    assertEquals(URL, shadowOf(downloads.getRequest(id)).uri.toString())
    val updates = host.application.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
    // The file name comes from version 2.0, placed in an updates folder under the app's external
    // Downloads directory.
    assertEquals(File(updates, "updates/lianjiazi-2.apk"), host.fileOf(id))
  }

  @Test
  fun pendingDownloadReportsProgressThenReadyWithTheManifest() {
    val id = startedId()
    host.report(id, STATUS_RUNNING, 1024, 4096)
    assertEquals("downloading", pending().getString("status"))
    // 1024 of 4096 bytes is exactly 0.25, so the delta can be zero.
    assertEquals(0.25, pending().getDouble("progress"), 0.0)
    host.finish(id, apk)
    val ready = pending()
    assertEquals("ready", ready.getString("status"))
    assertEquals(sha, ready.getString("sha256"))
    assertEquals(4096.0, ready.getDouble("sizeBytes"), 0.0)
    assertEquals(2, ready.getInt("versionCode"))
    assertEquals("lianjiazi-2.apk", ready.getString("fileName"))
  }

  @Test
  fun cancelRemovesTheDownloadAndItsFile() {
    val id = startedId()
    host.finish(id, apk)
    val file = host.fileOf(id)
    assertEquals(true, host.call(module::cancelPendingDownload).value)
    assertNull(downloads.getRequest(id))
    assertFalse(file.exists())
    assertEquals("none", pending().getString("status"))
  }

  @Test
  fun installStartsTheSystemInstallerWithTheDownloadedFile() {
    val id = startedId()
    host.finish(id, apk)
    host.allowInstalls()
    assertEquals(true, install().value)
    val intent = shadowOf(host.application).nextStartedActivity
    assertEquals(Intent.ACTION_VIEW, intent.action)
    // The installer gets DownloadManager's content URI for the id rather than a file path,
    // together with read permission on it.
    assertEquals("content://downloads/all_downloads/$id", intent.data.toString())
    assertEquals("application/vnd.android.package-archive", intent.type)
    assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
  }

  @Test
  fun canRequestPackageInstallsFollowsThePermission() {
    // ReactHost resets this permission to false, since Robolectric keeps it between tests.
    assertEquals(false, host.call(module::canRequestPackageInstalls).value)
    host.allowInstalls()
    assertEquals(true, host.call(module::canRequestPackageInstalls).value)
  }

  @Test
  fun installedVersionIsTheAppsOwn() {
    val version = host.call(module::getInstalledVersion).map
    assertEquals(1.0, version.getDouble("versionCode"), 0.0)
    assertEquals("1.0.0", version.getString("versionName"))
  }

  @Test
  fun unknownSourcesSettingsOpenForThisApp() {
    host.allowInstalls()
    assertEquals(true, host.call(module::openUnknownSourcesSettings).value)
    val intent = shadowOf(host.application).nextStartedActivity
    assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, intent.action)
    assertEquals("package:com.drarilix.lianjiazisimple", intent.data.toString())
  }

  @Test
  fun startDownloadRefusesUntrustedUrlsAndBadManifestsWithoutQueuing() {
    // Each URL differs from URL in one way: scheme, host, port, user info, query, fragment,
    // folder, nesting, dot segment, encoded slash, or extension.
    val untrusted = listOf(
        "http://download.vendor.example/releases/a.apk",
        "https://other.example/releases/a.apk",
        "https://download.vendor.example:8443/releases/a.apk",
        "https://user@download.vendor.example/releases/a.apk",
        "$URL?x=1",
        "$URL#x",
        "https://download.vendor.example/other/a.apk",
        "https://download.vendor.example/releases/x/a.apk",
        "https://download.vendor.example/releases/../a.apk",
        "https://download.vendor.example/releases/a%2Fb.apk",
        "https://download.vendor.example/releases/a.zip")
    for (url in untrusted) assertRefused("APK 下载地址不受信任", start(url = url))
    // Uppercase hex and a 63-character digest are both refused.
    for (bad in listOf(sha.uppercase(), sha.drop(1))) assertRefused("APK SHA-256 格式错误", start(sha256 = bad))
    // A fractional size, zero, and one byte over 512 MiB are each refused.
    for (bad in listOf(1024.5, 0.0, 512.0 * 1024 * 1024 + 1)) assertRefused("APK 文件大小无效", start(size = bad))
    for (bad in listOf(1.5, 0.0, Int.MAX_VALUE + 1.0)) assertRefused("APK versionCode 无效", start(version = bad))
    // Only ReactHost's own request exists, so none of the refused calls queued anything.
    assertEquals(1, downloads.requestCount)
  }

  private fun assertRefused(message: String, answer: ReactHost.Answer) {
    assertEquals("E_DOWNLOAD_START", answer.code)
    assertEquals(message, answer.message)
  }

  @Test
  fun sameManifestReusesARunningOrVerifiedDownload() {
    val id = startedId()
    host.report(id, STATUS_RUNNING, 0, 4096)
    // Repeating the same manifest while the download runs, and again after it verifies, returns
    // the same id.
    assertEquals(id, startedId())
    host.finish(id, apk)
    assertEquals(id, startedId())
    // Two is ReactHost's request plus the one download.
    assertEquals(2, downloads.requestCount)
  }

  @Test
  fun changedManifestClearsTheOldDownloadAndQueuesAnew() {
    val other = "https://download.vendor.example/releases/lianjiazi-3.apk"
    // Each start changes one more field than the one before: URL, then hash, then size, then
    // version code.
    val starts = listOf<() -> ReactHost.Answer>(
        { start() },
        { start(url = other) },
        { start(url = other, sha256 = "0".repeat(64)) },
        { start(url = other, sha256 = "0".repeat(64), size = 4097.0) },
        { start(url = other, sha256 = "0".repeat(64), size = 4097.0, version = 3.0) })
    // Null on the first pass, which has nothing earlier to compare.
    var old: Pair<Long, File>? = null
    for (startOnce in starts) {
      val id = startOnce().map.getDouble("downloadId").toLong()
      old?.let { (oldId, oldFile) ->
        assertNotEquals(oldId, id)
        assertNull(downloads.getRequest(oldId))
        assertFalse(oldFile.exists())
      }
      // Writing the file lets the next start show that it deleted it.
      host.finish(id, apk)
      old = id to host.fileOf(id)
    }
  }

  @Test
  fun finishedFileThatFailsTheCheckIsDeletedAndStaysFailed() {
    // Same length with one byte changed, so only the hash check can catch it.
    val wrongHash = apk.copyOf().also { it[0] = 1 }
    // One byte short, one byte extra, and a wrong hash, each ending in the same failure.
    for (bytes in listOf(apk.copyOf(4095), apk + 0, wrongHash)) {
      val id = startedId()
      host.report(id, STATUS_RUNNING, 0, 4096)
      assertEquals("downloading", pending().getString("status"))
      host.finish(id, bytes)
      val file = host.fileOf(id)
      assertEquals("INTEGRITY_CHECK_FAILED", pending().getString("reason"))
      assertFalse(file.exists())
      // Install rejects with the failure reason as its code.
      assertEquals("INTEGRITY_CHECK_FAILED", install().code)
      assertEquals("failed", pending().getString("status"))
    }
    // Cancel is what clears a failed download back to none.
    host.call(module::cancelPendingDownload)
    assertEquals("none", pending().getString("status"))
  }

  @Test
  fun installAndSettingsRefuseWithoutPermissionInstallerOrSettingsPage() {
    host.finish(startedId(), apk)
    // A verified file is not enough; the install permission is still false.
    assertEquals("E_INSTALL_PERMISSION_REQUIRED", install().code)
    // The permission is granted here without registering the installer activity that allowInstalls
    // would add.
    shadowOf(host.application.packageManager).setCanRequestPackageInstalls(true)
    assertEquals("E_INSTALLER_UNAVAILABLE", install().code)
    // No settings activity is registered either, so opening the settings is refused.
    assertEquals("E_INSTALL_SETTINGS", host.call(module::openUnknownSourcesSettings).code)
  }

  @Test
  fun failedDownloadIsReportedAndAForgottenOneGivesNone() {
    val id = startedId()
    host.finish(id, apk)
    // A download that later reports STATUS_FAILED is shown as failed, even though its file was
    // written.
    host.report(id, STATUS_FAILED, 0, 4096)
    assertEquals("DOWNLOAD_FAILED", pending().getString("reason"))
    val file = host.fileOf(id)
    // The request is removed behind the module's back; after that the test expects none, no
    // apkUrl, and the file gone.
    host.downloadManager.remove(id)
    val none = pending()
    assertEquals("none", none.getString("status"))
    assertFalse(none.hasKey("apkUrl"))
    assertFalse(file.exists())
  }

  @Test
  fun fileThatCannotBeDeletedFailsCleanupUntilItGoes() {
    // A non-empty directory at the APK's path cannot be deleted by File.delete, which makes
    // cleanup fail.
    val blocker = File(host.application.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "updates/lianjiazi-2.apk/x")
    blocker.mkdirs()
    // Start has to clear that path before it queues anything, so it rejects with the cleanup code.
    assertEquals("E_DOWNLOAD_CLEANUP", start().code)
    val failed = pending()
    assertEquals("STORAGE_CLEANUP_FAILED", failed.getString("reason"))
    assertEquals("lianjiazi-2.apk", failed.getString("fileName"))
    assertEquals("E_DOWNLOAD_CLEANUP", host.call(module::cancelPendingDownload).code)
    // Removing the child leaves an empty directory, which delete can remove, so the next cancel
    // succeeds.
    blocker.delete()
    assertEquals(true, host.call(module::cancelPendingDownload).value)
    assertEquals("none", pending().getString("status"))
  }

  private companion object {
    /**
     * The URL every test treats as trusted; the 2 in its file name matches the default version.
     */
    const val URL = "https://download.vendor.example/releases/lianjiazi-2.apk"
  }
}
