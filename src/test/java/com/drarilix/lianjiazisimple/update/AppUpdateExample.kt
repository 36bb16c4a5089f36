/*
 * Drives the update module end to end under Robolectric, the way the app's JavaScript would. It
 * reads an APK file, a version code and an optional hash from system properties, then starts a
 * download. ReactHost then plays DownloadManager reporting half the bytes and finishing with the
 * real file. Every module call goes through show, which waits for the promise and prints the
 * answer, so the output follows the download from downloading to ready, then through install and
 * cancel.
 */
package com.drarilix.lianjiazisimple.update

import android.app.DownloadManager
import com.facebook.react.bridge.Promise
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The example: calls the module as the app's JavaScript would and prints each answer.
 * mvn -q test -Dtest=AppUpdateExample -Dapk=<file> -DversionCode=<n> [-Dsha256=<hex>]
 */
@RunWith(RobolectricTestRunner::class)
class AppUpdateExample {
  @Test
  fun run() {
    val bytes = File(System.getProperty("apk") ?: error("give -Dapk=<file>")).readBytes()
    val versionCode = System.getProperty("versionCode")?.toDouble() ?: error("give -DversionCode=<n>")
    // Hashing the given bytes means the finished file matches its manifest unless -Dsha256
    // supplies a different value.
    val sha256 = System.getProperty("sha256") ?: ReactHost.sha256Hex(bytes)
    val host = ReactHost()
    val module = host.module
    fun show(name: String, method: (Promise) -> Unit) =
        host.call(method).also { println("$name -> $it") }

    val started = show("startDownload") {
      module.startDownload(
          "https://download.vendor.example/releases/lianjiazi-${versionCode.toInt()}.apk",
          sha256, bytes.size.toDouble(), versionCode, it)
    }
    // A rejected start yields no downloadId, so the run stops after printing the rejection.
    if (started.code != null) return
    val id = started.map.getDouble("downloadId").toLong()
    // Half the size, e.g. 2048 of 4096 bytes, should show as progress 0.5 in the next
    // getPendingDownload.
    host.report(id, DownloadManager.STATUS_RUNNING, bytes.size / 2L, bytes.size.toLong())
    show("getPendingDownload", module::getPendingDownload)
    host.finish(id, bytes)
    show("getPendingDownload", module::getPendingDownload)
    // Without this, install is refused for missing permission or a missing system installer.
    host.allowInstalls()
    show("canRequestPackageInstalls", module::canRequestPackageInstalls)
    show("installPendingDownload", module::installPendingDownload)
    show("getInstalledVersion", module::getInstalledVersion)
    show("openUnknownSourcesSettings", module::openUnknownSourcesSettings)
    show("cancelPendingDownload", module::cancelPendingDownload)
    show("getPendingDownload", module::getPendingDownload)
  }
}
