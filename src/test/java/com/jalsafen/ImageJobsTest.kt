/*
 * Tests image work under Robolectric: picking a gallery image that MainActivity compresses and
 * sends to the page, saving an image file to the pictures folder, PreviewActivity showing base64
 * image data, and CompressHelper's scaling and JPEG output. Source images are solid-colour ARGB
 * bitmaps, saved as PNG into the cache when a file is needed. The exception is a varied bitmap,
 * used where compressed size matters.
 */
package com.jalsafen

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.util.Base64

import com.github.chrisbanes.photoview.PhotoView
import com.jalsafen.helper.CompressHelper
import com.jalsafen.ui.MainActivity
import com.jalsafen.ui.PreviewActivity

import java.io.ByteArrayOutputStream
import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ImageJobsTest {

    private fun image(width: Int, height: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.rgb(200, 60, 90))
        return bitmap
    }

    private fun pngFile(width: Int, height: Int): File {
        // Every call writes the same cache file, so each one overwrites the last.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "source.png")
        file.outputStream().use { image(width, height).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /**
     * Returns each single-quoted argument of a javascript: call in order; base64 text and numbers
     * contain no quote, so no argument is split.
     */
    private fun jsArguments(js: String) = Regex("'([^']*)'").findAll(js).map { it.groupValues[1] }.toList()

    @Test
    fun pickSendsTheCompressedImageToThePage() {
        val main = launchMain()
        shadowOf(main.application).grantPermissions(
            "android.permission.READ_MEDIA_VISUAL_USER_SELECTED", Manifest.permission.READ_MEDIA_IMAGES
        )
        // The last argument, 3, comes back unchanged as the type argument of receiveImagePath.
        main.bridge().pick(100, 100, 0.8f, 3)
        val picker = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        assertEquals(MainActivity.REQUEST_CODE_PICK_IMAGE, picker.requestCode)

        val chosen = Intent().setData(Uri.fromFile(pngFile(400, 200)))
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, chosen)
        // The answer arrives later, so the looper is idled until receiveImagePath has been sent.
        idleUntil { main.lastJs()?.startsWith("javascript:receiveImagePath(") == true }

        val (base64, type, width, height, size) = jsArguments(main.lastJs()!!)
        // A 400x200 source fitted into 100x100 keeps its 2:1 shape: scale 0.25 gives 100x50.
        assertEquals(listOf("3", "100", "50"), listOf(type, width, height))
        val bytes = Base64.decode(base64, Base64.NO_WRAP)
        // The size argument must equal the decoded byte count of the base64 argument.
        assertEquals(size.toInt(), bytes.size)
        val decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        assertEquals(100, decoded.width)
        assertEquals(50, decoded.height)
    }

    @Test
    fun pickRefusedShowsToastAndOpensNothing_selectedPhotosAloneOpensThePicker() {
        val main = launchMain()
        main.bridge().pick(100, 100, 1f, 0)
        val request = shadowOf(main).lastRequestedPermission
        // Denying every requested permission must show the refusal toast and start no picker; the
        // sequence drains all started activities.
        main.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { -1 }
        )
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("权限被拒绝", ShadowToast.getTextOfLatestToast())
        assertTrue(generateSequence { shadowOf(main).nextStartedActivity }.none { it.action == Intent.ACTION_GET_CONTENT })

        // A second activity with only the selected-photos permission granted opens the picker
        // after a partial answer (0 granted, -1 denied).
        shadowOf(main.application).grantPermissions("android.permission.READ_MEDIA_VISUAL_USER_SELECTED")
        val second = launchMain()
        second.bridge().pick(100, 100, 1f, 0)
        val partial = shadowOf(second).lastRequestedPermission
        second.onRequestPermissionsResult(partial.requestCode, partial.requestedPermissions, intArrayOf(0, -1))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(generateSequence { shadowOf(second).nextStartedActivity }.any { it.action == Intent.ACTION_GET_CONTENT })
    }

    @Test
    fun downloadSavesTheImageAndAsksForAMediaScan() {
        val main = launchMain()
        shadowOf(main.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        main.bridge().download(pngFile(30, 20).absolutePath)
        idleUntil { ShadowToast.getTextOfLatestToast() == "保存成功" }

        // The saved path is read from the last media-scan broadcast; the file must sit in the
        // pictures folder and decode at the source's 30x20.
        val scan = shadowOf(main.application).broadcastIntents.last { it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE }
        val saved = File(scan.data!!.path!!)
        assertEquals(main.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), saved.parentFile)
        val decoded = BitmapFactory.decodeFile(saved.path)
        assertEquals(30, decoded.width)
        assertEquals(20, decoded.height)
    }

    @Test
    fun previewShowsTheBase64Image() {
        val png = ByteArrayOutputStream()
        image(30, 20).compress(Bitmap.CompressFormat.PNG, 100, png)
        // The image reaches PreviewActivity as NO_WRAP base64 in the "data" extra.
        val intent = Intent(RuntimeEnvironment.getApplication(), PreviewActivity::class.java)
            .putExtra("data", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP))
        val preview = Robolectric.buildActivity(PreviewActivity::class.java, intent).setup().get()
        val shown = (preview.findViewById<PhotoView>(R.id.iv_image).drawable as BitmapDrawable).bitmap
        assertEquals(30, shown.width)
        assertEquals(20, shown.height)
    }

    @Test
    fun compressFitsTheBoundsKeepingShapeAndWritesJpegAtQuality() {
        val path = File(RuntimeEnvironment.getApplication().cacheDir, "out.jpg").path
        // 4000x1000 into 2000x2000: scale min(1, 0.5, 2) = 0.5 gives 2000x500.
        val wide = CompressHelper.compress(image(4000, 1000), path, 2000, 2000, 1f)
        assertEquals(listOf(2000, 500), listOf(wide.width, wide.height))
        // 1000x4000 into 2000x1000: scale min(1, 2, 0.25) = 0.25 gives 250x1000.
        val tall = CompressHelper.compress(image(1000, 4000), path, 2000, 1000, 1f)
        assertEquals(listOf(250, 1000), listOf(tall.width, tall.height))
        // 300x200 already fits, so scale stays 1 and the bitmap is written unscaled.
        val small = CompressHelper.compress(image(300, 200), path, 2000, 2000, 1f)
        assertEquals(listOf(300, 200), listOf(small.width, small.height))
        // All calls share path, so the file now holds the last output, which the entity's size and
        // base64 must match byte for byte.
        val bytes = File(path).readBytes()
        assertEquals(bytes.size, small.size)
        assertTrue(Base64.decode(small.base64, Base64.NO_WRAP).contentEquals(bytes))
        // FF D8 is the JPEG start-of-image marker, so the content is JPEG whatever the file name
        // says.
        assertEquals(0xFF.toByte(), bytes[0])
        assertEquals(0xD8.toByte(), bytes[1])

        // Multiplying each pixel index by 7919, with alpha forced opaque, gives varied pixels
        // whose JPEG size depends on quality, unlike a flat colour.
        val noisy = Bitmap.createBitmap(IntArray(300 * 200) { it * 7919 or 0xFF000000.toInt() }, 300, 200, Bitmap.Config.ARGB_8888)
        val low = CompressHelper.compress(noisy, path, 2000, 2000, 0.1f)
        val high = CompressHelper.compress(noisy, path, 2000, 2000, 1f)
        // Quality 0.1 is written as JPEG quality round(0.1*100) = 10, and 1 as 100, so the
        // low-quality file must be smaller.
        assertTrue(low.size < high.size)
    }
}
