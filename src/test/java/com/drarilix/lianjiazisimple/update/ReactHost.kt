package com.drarilix.lianjiazisimple.update

import android.app.DownloadManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.queue.ReactQueueConfigurationImpl
import com.facebook.react.bridge.queue.ReactQueueConfigurationSpec
import io.mockk.every
import io.mockk.mockkStatic
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicReference
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.DownloadsProvider

/**
 * Plays React Native's host and Android's system under Robolectric, for the tests and the example:
 * the module comes from the app's package, and each call answers through its promise.
 */
class ReactHost {
  val application = RuntimeEnvironment.getApplication()
  val downloadManager = application.getSystemService(DownloadManager::class.java)!!
  val module: AppUpdateModule

  init {
    // Native maps need React Native's native library; JavaOnlyMap is its plain Java map.
    mockkStatic(Arguments::class)
    every { Arguments.createMap() } answers { JavaOnlyMap() }
    val context = BridgeReactContext(application)
    context.initializeMessageQueueThreads(
        ReactQueueConfigurationImpl.create(ReactQueueConfigurationSpec.createDefault()) { throw it })
    Robolectric.setupContentProvider(DownloadsProvider::class.java, "downloads")
    // Installs start refused, as on a device; Robolectric keeps this setting from an earlier test.
    shadowOf(application.packageManager).setCanRequestPackageInstalls(false)
    // Robolectric numbers downloads from 0, which the module treats as none; a device starts at 1.
    downloadManager.enqueue(DownloadManager.Request(Uri.parse("https://other.example/file")))
    module = AppUpdatePackage().createNativeModules(context).single() as AppUpdateModule
  }

  class Answer(val value: Any?, val code: String? = null, val message: String? = null) {
    val map get() = value as ReadableMap

    override fun toString() = if (code == null) "$value" else "rejected $code: $message"
  }

  /** Calls a method as JavaScript would and waits for its promise, running the UI queue meanwhile. */
  fun call(method: (Promise) -> Unit): Answer {
    val answer = AtomicReference<Answer>()
    method(object : Promise {
      override fun resolve(value: Any?) = answer.set(Answer(value))
      override fun reject(code: String?, message: String?, throwable: Throwable?, userInfo: WritableMap?) =
          answer.set(Answer(null, code, message))
      override fun reject(code: String, message: String?) = reject(code, message, null, null)
      override fun reject(code: String, throwable: Throwable?) = reject(code, null, throwable, null)
      override fun reject(code: String, message: String?, throwable: Throwable?) =
          reject(code, message, throwable, null)
      override fun reject(throwable: Throwable) = reject(null, null, throwable, null)
      override fun reject(throwable: Throwable, userInfo: WritableMap) = reject(null, null, throwable, userInfo)
      override fun reject(code: String, userInfo: WritableMap) = reject(code, null, null, userInfo)
      override fun reject(code: String, throwable: Throwable?, userInfo: WritableMap) =
          reject(code, null, throwable, userInfo)
      override fun reject(code: String, message: String?, userInfo: WritableMap) =
          reject(code, message, null, userInfo)
      @Deprecated("") override fun reject(message: String) = reject(null, message, null, null)
    })
    val deadline = System.currentTimeMillis() + 10_000
    while (answer.get() == null) {
      check(System.currentTimeMillis() < deadline) { "no answer" }
      shadowOf(Looper.getMainLooper()).idle()
      Thread.sleep(5)
    }
    return answer.get()
  }

  /** Plays DownloadManager reporting a download's state, as the system would. */
  fun report(id: Long, status: Int, bytesSoFar: Long, totalSize: Long) =
      shadowOf(shadowOf(downloadManager).getRequest(id)).let {
        it.status = status
        it.bytesSoFar = bytesSoFar
        it.totalSize = totalSize
      }

  /** Where DownloadManager writes a download's file. */
  fun fileOf(id: Long) = File(shadowOf(shadowOf(downloadManager).getRequest(id)).destination.path!!)

  /** Plays DownloadManager finishing a download: the file is written where it was asked. */
  fun finish(id: Long, bytes: ByteArray) {
    fileOf(id).writeBytes(bytes)
    report(id, DownloadManager.STATUS_SUCCESSFUL, bytes.size.toLong(), bytes.size.toLong())
  }

  /** As on a device: installs allowed, the system installer and the settings page present. */
  fun allowInstalls() {
    shadowOf(application.packageManager).setCanRequestPackageInstalls(true)
    registerActivity("Installer", IntentFilter(Intent.ACTION_VIEW, "application/vnd.android.package-archive"))
    registerActivity(
        "UnknownSources",
        IntentFilter(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply { addDataScheme("package") })
  }

  private fun registerActivity(name: String, filter: IntentFilter) {
    val component = ComponentName("com.android.system", name)
    val packageManager = shadowOf(application.packageManager)
    filter.addCategory(Intent.CATEGORY_DEFAULT)
    packageManager.addActivityIfNotPresent(component)
    packageManager.addIntentFilterForActivity(component, filter)
  }

  companion object {
    /** What the update server announces beside the APK. */
    fun sha256Hex(bytes: ByteArray) =
        MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
  }
}
