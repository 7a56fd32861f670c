/*
 * Checks the page bridge's device jobs on MainActivity under Robolectric: location, video download
 * and QR scanning. Each test starts from launchMain() and calls a method on main.bridge(). It then
 * reads the last javascript: URL through main.lastJs(), along with toasts, files and
 * content-resolver inserts. Permissions are granted on the shadow application beforehand, or
 * refused by calling onRequestPermissionsResult with -1.
 */
package com.jalsafen

import android.Manifest
import android.app.DownloadManager
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore

import com.jalsafen.helper.FileHelper
import com.jalsafen.ui.ScannerActivity
import com.uuzuche.lib_zxing.activity.CaptureFragment

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DeviceJobsTest {

    /**
     * Builds a GPS Location at the given coordinates, stamped with the current time.
     */
    private fun fix(latitude: Double, longitude: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        this.latitude = latitude
        this.longitude = longitude
        time = System.currentTimeMillis()
    }

    @Test
    fun startLocationSendsTheNextFixThenTheLastKnownOne() {
        val main = launchMain()
        shadowOf(main.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = main.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)

        // No last-known location exists yet, so nothing is sent until a simulated update reaches
        // the registered listener.
        main.bridge().startLocation()
        assertNull(main.lastJs())
        shadowOf(locationManager).simulateLocation(fix(31.5, 121.25))
        shadowOf(Looper.getMainLooper()).idle()
        // Coordinates are sent as Double strings, so 121.25 appears as '121.25', and below 114.0
        // keeps its '.0'.
        assertEquals("javascript:getLatLng('31.5','121.25')", main.lastJs())

        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(22.5, 114.0))
        // With a stored location the answer comes back synchronously, without idling the looper.
        main.bridge().startLocation()
        assertEquals("javascript:getLatLng('22.5','114.0')", main.lastJs())
    }

    @Test
    fun startLocationRefusedSendsTheError() {
        val main = launchMain()
        // No permission was granted, so the call requests one; the denial (-1) must yield
        // getLatLngError().
        main.bridge().startLocation()
        val request = shadowOf(main).lastRequestedPermission
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("javascript:getLatLngError()", main.lastJs())
    }

    @Test
    fun downloadMp4MovesTheFinishedFileToTheVideoFolder() {
        val main = launchMain()
        shadowOf(main.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        main.bridge().downloadMp4("https://app.shop.example/clip.mp4")
        val downloadManager = main.getSystemService(DownloadManager::class.java)
        assertEquals(1, shadowOf(downloadManager).requestCount)
        // The request id is not returned to the test, so ids 0 to 9 are scanned for the one the
        // shadow DownloadManager stored.
        val id = (0L..9L).first { shadowOf(downloadManager).getRequest(it) != null }
        val request = shadowOf(shadowOf(downloadManager).getRequest(id))
        assertEquals(Uri.parse("https://app.shop.example/clip.mp4"), request.uri)
        val downloaded = File(request.destination.path!!)
        // The download first targets the app's DCIM folder.
        assertEquals(main.getExternalFilesDir(android.os.Environment.DIRECTORY_DCIM), downloaded.parentFile)
        downloaded.writeBytes(byteArrayOf(1, 2, 3))

        // A completion for an unrelated id (99) must be ignored, with no call to the page.
        main.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 99L))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(main.lastJs())

        // The matching id moves the file, keeping its name, into makeVideoCacheDir. It also
        // registers the file in MediaStore video by its DATA path, calls downmp4ok() and shows the
        // success toast.
        main.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        shadowOf(Looper.getMainLooper()).idle()
        val moved = File(FileHelper.makeVideoCacheDir(main), downloaded.name)
        assertFalse(downloaded.exists())
        assertTrue(moved.readBytes().contentEquals(byteArrayOf(1, 2, 3)))
        val insert = shadowOf(main.contentResolver).insertStatements.last()
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, insert.uri)
        assertEquals(moved.absolutePath, insert.contentValues.getAsString(MediaStore.Video.Media.DATA))
        assertEquals("javascript:downmp4ok()", main.lastJs())
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Opens the scanner through the bridge and runs ScannerActivity on the intent MainActivity
     * started for result. It lets answer drive the CaptureFragment's callback, then returns the
     * scanner's result code and intent to MainActivity.
     */
    private fun scan(answer: (CaptureFragment) -> Unit): com.jalsafen.ui.MainActivity {
        val main = launchMain()
        main.bridge().openScanner()
        val opened = shadowOf(main).nextStartedActivityForResult
        val scanner = Robolectric.buildActivity(ScannerActivity::class.java, opened.intent).setup().get()
        answer(scanner.supportFragmentManager.fragments.single() as CaptureFragment)
        assertTrue(scanner.isFinishing)
        shadowOf(main).receiveResult(opened.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        return main
    }

    @Test
    fun openScannerSendsTheDecodedText() {
        // The text holds single and double quotes. The expected call wraps it in double quotes,
        // backslash-escapes the inner double quotes and leaves single quotes as they are.
        val main = scan { it.analyzeCallback!!.onAnalyzeSuccess(null, "BMQJ-'1'\"2\"") }
        assertEquals("javascript:getScannerResult(\"BMQJ-'1'\\\"2\\\"\")", main.lastJs())
    }

    @Test
    fun openScannerFailureShowsToast() {
        val main = scan { it.analyzeCallback!!.onAnalyzeFailed() }
        // A failed decode sends nothing to the page and only shows a toast.
        assertNull(main.lastJs())
        assertEquals("二维码解析失败", ShadowToast.getTextOfLatestToast())
    }
}
