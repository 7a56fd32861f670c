/*
 * Hosts a web page in the web view supplied by BaseWebActivity and gives it native features.
 * Public methods such as showTimePicker, openScanner, download, startLocation, wxpay and loginAuth
 * do their work on the UI thread. They report back by calling named page functions through
 * evaluateJavascript. Asynchronous results are forwarded to the page the same way: local
 * broadcasts for WeChat auth and payment, the system download-complete broadcast, and activity
 * results from the scanner, web screen and image picker. Receivers registered in customOnCreate
 * are released in onDestroy. The isError flag is shared by the error-view methods and the retry
 * click so that a page start cannot hide the error layout by mistake.
 */
package com.jalsafen.ui

import android.Manifest
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import cn.jiguang.api.utils.JCollectionAuth
import cn.jiguang.verifysdk.api.AuthPageEventListener
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.JVerifyUIConfig

import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.jalsafen.R
import com.jalsafen.base.BaseWebActivity
import com.jalsafen.entity.ImageEntity
import com.jalsafen.glide.GlideApp
import com.jalsafen.helper.CompressHelper
import com.jalsafen.helper.FileHelper
import com.jalsafen.helper.LocationProvider
import com.jalsafen.helper.PickerHelper
import com.jalsafen.html.WebAppInterface
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.uuzuche.lib_zxing.activity.CodeUtils

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.net.URI
import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jetbrains.anko.downloadManager
import org.jetbrains.anko.startActivityForResult
import org.json.JSONObject

open class MainActivity : BaseWebActivity() {

    /**
     * Built in onCreate, so it is null before then. The button callback's tag chooses the action:
     * 0 only dismisses, and 1 first delivers the selected time, then dismisses.
     */
    private var timePicker: TimePickerView? = null

    /**
     * These codes, together with REQUEST_CODE_PICK_IMAGE (101), choose the branch in
     * onActivityResult, so all three values must stay distinct.
     */
    private val REQUEST_SCANNER_CODE = 1
    private val COMMON_RESULT_CODE = 2

    /**
     * Both receivers are kept in fields so onDestroy can unregister them. broadcastReceiver goes
     * through LocalBroadcastManager and downloadReceiver through the context itself, so each must
     * be released through the same route.
     */
    private var downloadReceiver: BroadcastReceiver? = null
    private var broadcastReceiver: BroadcastReceiver? = null
    /**
     * Set by showErrorView and cleared by the retry click. While it is true, hideErrorView does
     * nothing, so the about:blank load started by showErrorView cannot bring the broken container
     * back.
     */
    private var isError = false

    /**
     * Created on first use, which is the first permission request from downloadMp4, download or
     * startLocation.
     */
    private val rxPermissions: RxPermissions by lazy {
        RxPermissions(this@MainActivity)
    }

    /**
     * The initProvider call in onCreate forces creation, so the provider exists before
     * startLocation or onDestroy touches it.
     */
    private val locationProvider: LocationProvider by lazy {
        LocationProvider()
    }

    private val count = 3

    override fun getLayoutResId(): Int = R.layout.activity_main

    /**
     * The same fl_container is hidden and shown by showErrorView and hideErrorView.
     */
    override fun getWebContainer(): ViewGroup = findViewById(R.id.fl_container)

    override fun onCreate(savedInstanceState: Bundle?) {
        // requestWindowFeature must be called before any content view is set, so the window is
        // customised ahead of super.onCreate.
        customWindow()
        super.onCreate(savedInstanceState)
        customOnCreate()
        locationProvider.initProvider(this)

        // A JavaScript interface only reaches pages loaded after it is added, so it is registered
        // before loadWeb starts the first load.
        html5WebView?.addJavascriptInterface(WebAppInterface(this), "BMQJAndroid")
        loadWeb()

        // The select listener formats the chosen date with the pattern yyyy-MM-dd HH:mm in the
        // default locale and hands it to the page's receiveTime.
        timePicker = PickerHelper.buildTimePicker(this,
            OnTimeSelectListener { date, _ ->
                val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date)

                html5WebView?.evaluateJavascript("javascript:receiveTime('${format}')") { }
            }) { tag ->
            when (tag) {
                0 -> timePicker?.dismiss()
                1 -> {
                    // returnData makes this picker library fire the select listener above, which
                    // is why it runs before dismiss.
                    timePicker?.returnData()
                    timePicker?.dismiss()
                }
            }
        }

        // Long clicks are enabled, and the listener returns true, so every long press is consumed
        // and the web view's default long-press handling never runs.
        html5WebView?.let {
            it.isLongClickable = true
            it.setOnLongClickListener {
                true
            }
        }

    }

    /**
     * Open so subclasses can replace it. An override that skips registration leaves the receiver
     * fields null, which onDestroy tolerates, but the retry click on ll_error is then lost as
     * well.
     */
    open fun customOnCreate() {
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                when (intent?.action) {
                    // 微信
                    "action_wei_xin_auth" -> {
                        val code = intent.getStringExtra("code")
                        html5WebView?.evaluateJavascript("javascript:getAuthCode('${code}')") {}
                    }
                    // 微信支付
                    "action_payment_RESULT" -> {
                        // A missing extra yields 0. The number is passed to getWxPayReData as a
                        // quoted string.
                        val code = intent.getIntExtra("code", 0)
                        html5WebView?.evaluateJavascript("javascript:getWxPayReData('${code}')") {}
                    }
                }
            }
        }
        val weiXinFilter = IntentFilter()
        weiXinFilter.addAction("action_wei_xin_auth")
        weiXinFilter.addAction("action_payment_RESULT")
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this process
        // through the same manager reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver!!, weiXinFilter)

        downloadReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                when (intent?.action) {
                    DownloadManager.ACTION_DOWNLOAD_COMPLETE -> {
                        // A missing extra gives -1. No download has that id, so the query returns
                        // an empty cursor and the method returns early.
                        val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
                        val query = DownloadManager.Query().setFilterById(downloadId)
                        val cursor = downloadManager.query(query)
                        // The cursor is closed on both paths: here before the early return, and
                        // after the column is read further down.
                        if (!cursor.moveToFirst()) {
                            cursor.close()
                            return
                        }
                        // On N and later the local URI column is read; before N the file path is
                        // read and made a file: URI, as File(URI(...)) below needs one.
                        val localFilename = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            cursor.getString(
                                cursor.getColumnIndex(
                                    DownloadManager.COLUMN_LOCAL_URI
                                )
                            )
                        } else {
                            File(
                                cursor.getString(
                                    cursor.getColumnIndex(
                                        DownloadManager.COLUMN_LOCAL_FILENAME
                                    )
                                )
                            ).toURI().toString()
                        }
                        cursor.close()

                        // Parsing needs a file: scheme URI, which both branches above produce.
                        val file = File(URI(localFilename.toString()))
                        // Moves the finished file into the video cache directory and registers it
                        // with the media store before the page and the user are told.
                        noticeVideoDownload(file)

                        html5WebView?.evaluateJavascript("javascript:downmp4ok()") {}

                        Toast.makeText(this@MainActivity, "保存成功", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
        val filter = IntentFilter()
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        // The three-argument registerReceiver with flags exists from O. Older versions use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(downloadReceiver!!, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(downloadReceiver!!, filter)
        }

        // Retry reloads the same address as loadWeb. The flag is cleared right after the reload is
        // requested, so the following onPageStarted can restore the web container.
        findViewById<LinearLayout>(R.id.ll_error).setOnClickListener {
            html5WebView?.loadUrl("https://app.shop.example/appn?pl=1&identify=1")
            isError = false
        }
    }

    /**
     * Copies the download into the directory from FileHelper.makeVideoCacheDir under the same
     * name, overwriting any file already there, then deletes the source. If the source file does
     * not exist, nothing happens at all. The copy is then recorded in the media store: on Q and
     * later with a short value set whose failures are only logged, and on earlier versions with
     * getVideoContentValues followed by a media-scan broadcast.
     */
    private fun noticeVideoDownload(
        file: File
    ) {
        val newFile =
            File(FileHelper.makeVideoCacheDir(this).absolutePath + "/" + file.name)
        if (file.exists()) {
            file.copyTo(newFile, true)
            file.delete()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    val values = ContentValues()
                    values.put(MediaStore.Video.Media.DATA, newFile.absolutePath)
                    values.put(MediaStore.Video.Media.DISPLAY_NAME, newFile.name)
                    values.put(MediaStore.Video.Media.MIME_TYPE, "video/*")
                    values.put(
                        MediaStore.Video.Media.DATE_ADDED,
                        System.currentTimeMillis() / 1000
                    )
                    values.put(
                        MediaStore.Video.Media.DATE_MODIFIED,
                        System.currentTimeMillis() / 1000
                    )
                    contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                val values =
                    getVideoContentValues(
                        newFile,
                        System.currentTimeMillis()
                    )
                val uri =
                    contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
                // The URI returned by insert is used as the scan target, and it may be null if the
                // insert is refused.
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)
                sendBroadcast(intent)
            }
        }
    }

    /**
     * DATE_TAKEN keeps the raw milliseconds, while DATE_MODIFIED and DATE_ADDED are divided down
     * to seconds. The method only builds values and writes nothing.
     */
    fun getVideoContentValues(file: File, timeMillis: Long): ContentValues {
        val values = ContentValues()
        values.put(MediaStore.Video.Media.TITLE, file.name)
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.name)
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
        values.put(MediaStore.Video.Media.DATE_TAKEN, timeMillis)
        values.put(MediaStore.Video.Media.DATE_MODIFIED, timeMillis / 1000)
        values.put(MediaStore.Video.Media.DATE_ADDED, timeMillis / 1000)
        values.put(MediaStore.Video.Media.DATA, file.absolutePath)
        values.put(MediaStore.Video.Media.SIZE, file.length())
        return values
    }

    /**
     * Open so subclasses can change the window setup. It removes the title bar and sets the
     * fullscreen flag.
     */
    open fun customWindow() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }

    /**
     * isForeground lives in the companion object, so it is shared by every MainActivity instance
     * and reflects whichever instance paused or resumed last.
     */
    override fun onResume() {
        // 前台
        isForeground = true
        super.onResume()
    }

    override fun onPause() {
        // 后台
        isForeground = false
        super.onPause()
    }

    companion object {
        // app是否在前台
        @JvmField
        var isForeground = true

        /**
         * Public so other code can start an image pick with it. The result is handled by the
         * REQUEST_CODE_PICK_IMAGE branch of onActivityResult.
         */
        const val REQUEST_CODE_PICK_IMAGE = 101
    }

    /**
     * Open so subclasses can load a different start page. It is called once from onCreate.
     */
    open fun loadWeb() {
        html5WebView?.loadUrl("https://app.shop.example/appn?pl=1&identify=1")
    }

    private fun showErrorView() {
        // The flag is set before about:blank is loaded, so the onPageStarted that this load
        // triggers leaves the error layout visible.
        isError = true
        findViewById<LinearLayout>(R.id.ll_error).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.fl_container).visibility = View.GONE
        html5WebView?.loadUrl("about:blank")
    }

    private fun hideErrorView() {
        // Does nothing while an error is showing. Only the retry click clears the flag.
        if (!isError) {
            findViewById<LinearLayout>(R.id.ll_error)?.let {
                it.visibility = View.GONE
                findViewById<FrameLayout>(R.id.fl_container).visibility = View.VISIBLE
            }
        }
    }

    override fun onReceiveError(
        view: WebView,
        errorCode: Int,
        description: String,
        failingUrl: String
    ) {
        // The base handling runs first, and then the web container is swapped for the error
        // layout.
        super.onReceiveError(view, errorCode, description, failingUrl)
        showErrorView()
    }

    override fun onPageStarted(view: WebView, url: String) {
        super.onPageStarted(view, url)
        // Each page start tries to restore the container, which hideErrorView refuses to do while
        // isError is true.
        hideErrorView()
    }

    /**
     * Private overload that shares its name with the WebView method. A null image is ignored.
     * Otherwise base64, type, width, height and size are passed to receiveImagePath as five quoted
     * strings.
     */
    private fun evaluateJavascript(image: ImageEntity?) {
        if (image != null) {
            html5WebView?.evaluateJavascript("javascript:receiveImagePath('${image.base64}','${type}','${image.width}','${image.height}','${image.size}')") {}
        }
    }

    /**
     * Writes the bitmap as PNG, where the quality argument has no effect, to the path from
     * FileHelper.makeImageUrl. It then broadcasts a media scan for that file, shows a toast and
     * returns its file: URI. If opening or writing fails, the exception is printed and null is
     * returned.
     */
    private fun saveBitmap(bm: Bitmap): Uri? {
        try {
            val saveImgFile = File(FileHelper.makeImageUrl(this))
            val fos = FileOutputStream(saveImgFile)
            bm.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
            fos.close()
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            val uri = Uri.fromFile(saveImgFile)
            intent.data = uri
            this.sendBroadcast(intent)
            Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show()

            return uri
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    fun showTimePicker() {
        // Only the UI thread may show the picker, so the call is posted to it.
        runOnUiThread {
            timePicker?.show()
        }
    }

    fun openScanner() {
        runOnUiThread {
            // The result comes back to onActivityResult under REQUEST_SCANNER_CODE.
            startActivityForResult<ScannerActivity>(REQUEST_SCANNER_CODE)
        }
    }

    fun openWeb(url: String) {
        runOnUiThread {
            // The address travels as the "url" extra. A returned "dialogContent" extra is shown as
            // a toast.
            startActivityForResult<WebActivity>(COMMON_RESULT_CODE, "url" to url)
        }
    }

    fun getFontByName(name: String) {
        // The name is wrapped as thefonts<name>.ttf.
        val fontFileName = "thefonts${name}.ttf"
        // File.name keeps only the last path segment, so any name containing a separator fails
        // this check. For example, name "a/b" builds "thefontsa/b.ttf", whose name is "b.ttf", and
        // the method returns.
        if (File(fontFileName).name != fontFileName) {
            return
        }
        // If FileHelper returns null, no font is sent. Otherwise the base64 data is embedded as a
        // TrueType data URL.
        FileHelper.getFontsFileBase64(this, fontFileName)?.let {
            runOnUiThread {
                val fontFace =
                    "@font-face{font-family:${JSONObject.quote("thefonts${name}")};" +
                            "src:url(data:font/ttf;base64,${it}) " +
                            "format(\"truetype\");}"
                // The family name and then the whole @font-face rule are escaped with
                // JSONObject.quote, so the rule reaches getFontFace as one valid JavaScript string
                // literal.
                val script = "javascript:getFontFace(${JSONObject.quote(fontFace)})"
                html5WebView?.evaluateJavascript(script) {}
            }
        }
    }

    fun downloadMp4(src: String) {
        runOnUiThread {
            // The download only starts if storage permission is granted. It completes later
            // through downloadReceiver.
            rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe { granted ->
                    if (granted) {
                        downloadMp4InEnqueue(src, "视频下载中")
                    } else {
                        Toast.makeText(this, "权限被拒绝", Toast.LENGTH_SHORT).show()
                    }
                }
        }
    }

    fun download(src: String) {
        runOnUiThread {
            rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe { granted ->
                    if (granted) {
                        // Glide loads the source as a bitmap into this target, and saveBitmap
                        // writes it once it is ready.
                        val target: SimpleTarget<Bitmap> =
                            object : SimpleTarget<Bitmap>() {
                                override fun onResourceReady(
                                    bitmap: Bitmap,
                                    transition: Transition<in Bitmap>?
                                ) {
                                    saveBitmap(bitmap)
                                }
                            }
                        GlideApp
                            .with(this)
                            .asBitmap()
                            .load(src)
                            .into(target)
                    } else {
                        Toast.makeText(this, "权限被拒绝", Toast.LENGTH_SHORT).show()
                    }
                }
        }
    }

    fun startLocation() {
        runOnUiThread {
            rxPermissions
                .request(
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
                .subscribe { granted ->
                    if (granted) {
                        // A null location skips the page call, but the listener is still
                        // unregistered, so each request delivers at most one result.
                        locationProvider.getBestLocation {
                            it?.let { loc ->
                                html5WebView?.evaluateJavascript("javascript:getLatLng('${loc.latitude}','${loc.longitude}')") {}
                            }
                            locationProvider.unregisterLocationUpdaterListener()
                        }
                    } else {
                        // A denied permission is reported to the page through getLatLngError
                        // instead.
                        html5WebView?.evaluateJavascript("javascript:getLatLngError()") {}
                    }
                }
        }
    }

    /**
     * Copies the seven strings into a PayReq and sends it. Nothing is returned here. In this
     * class, payment results reach the page only through the action_payment_RESULT broadcast
     * handled in customOnCreate.
     */
    fun wxpay(
        appid: String, partnerid: String,
        prepayid: String, packageX: String, noncestr: String,
        timestamp: String,
        sign: String
    ) {
        runOnUiThread {
            val iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
            val payReq = PayReq()
            payReq.appId = appid
            payReq.partnerId = partnerid
            payReq.prepayId = prepayid
            payReq.packageValue = packageX
            payReq.nonceStr = noncestr
            payReq.timeStamp = timestamp
            payReq.sign = sign
            iwxapi.sendReq(payReq)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // The script's result arrives later as a JSON-encoded string. Only a boolean true,
                // which arrives as the text true, finishes the activity. A string "true" arrives
                // with quotes and does not.
                html5WebView?.let { wv ->
                    wv.evaluateJavascript("javascript:canGoBack()") {
                        if (it == "true") finish()
                    }
                }
            }
        }
        // Back is always consumed, so the default back handling never runs. Leaving the activity
        // depends entirely on the page's canGoBack(). Other keys keep their default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // resultCode is not checked in any branch. Each branch decides from data alone, and a null
        // data does nothing.
        when (requestCode) {
            REQUEST_SCANNER_CODE -> {
                if (data != null) {
                    val bundle = data.extras
                    // Only the two CodeUtils result types are acted on. Any other result_type is
                    // ignored without a message.
                    if (bundle != null && bundle.getInt("result_type") == CodeUtils.RESULT_SUCCESS) {
                        val res = bundle.getString("result_string")
                        // 扫码内容作为JS字符串转义后传入
                        html5WebView?.evaluateJavascript("javascript:getScannerResult(${JSONObject.quote(res)})") {}
                    } else if (bundle != null && bundle.getInt("result_type") == CodeUtils.RESULT_FAILED) {
                        Toast.makeText(this, "二维码解析失败", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            COMMON_RESULT_CODE -> {
                if (data != null) {
                    val dialogContent = data.getStringExtra("dialogContent")
                    dialogContent?.let {
                        Toast.makeText(this, dialogContent, Toast.LENGTH_SHORT).show()
                    }
                }
            }
            REQUEST_CODE_PICK_IMAGE -> {//选中照片返回
                if (data != null) {
                    val imgUri: Uri? = data.data
                    Log.e("imgUri", "$imgUri")
                    // Glide's submit().get() blocks, so it runs on the IO dispatcher. The
                    // coroutine then resumes on the main thread for compression and the page call,
                    // and it is cancelled when the activity is destroyed.
                    lifecycleScope.launch {
                        val bitmap = withContext(Dispatchers.IO) {
                            Glide.with(this@MainActivity)
                                .asBitmap()
                                .load(imgUri)
                                .submit().get()
                        }
                        evaluateJavascript(
                            CompressHelper.compress(
                                bitmap,
                                cacheDir.absolutePath + File.separator + "bmqj_temp.png",
                                reqWidth,
                                reqHeight,
                                quality
                            )
                        )
                    }
                }
            }
            else -> {
                // Unknown request codes fall through to the base class.
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Deletes any existing file at the target, then writes the bitmap as PNG. It returns true only
     * when no IOException occurred.
     */
    private fun bitmapToFile(
        bitmap: Bitmap,
        saveFilePath: String,//存储要保存的文件路径
        fileName: String//要保存的文件名
    ): Boolean {
        val file = File(saveFilePath, fileName)
        var saved = false
        try {
            if (file.exists()) {
                file.delete()
            }
            val out = BufferedOutputStream(FileOutputStream(file))
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.flush()
            out.close()
            saved = true
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return saved
    }

    override fun onDestroy() {
        // onDestroy releases the location listener and then each receiver, checking for null first
        // since an overridden customOnCreate may not have registered them.
        super.onDestroy()
        locationProvider.unregisterLocationUpdaterListener()
        if (broadcastReceiver != null) {
            // Must be unregistered through LocalBroadcastManager because that is where it was
            // registered. downloadReceiver was registered on the context and is removed there.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver!!)
        }
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver)
        }
    }

    /** SDK配置用户是否同意隐私政策接口 **/
    fun isAuth(auth: Boolean) {
        // Records the consent value first. Only when it is true is the verification SDK
        // initialised, with debug mode off, and a pre-login scheduled.
        JCollectionAuth.setAuth(this, auth)
        if (auth) {
            JVerificationInterface.init(this) { _, msg ->
                Log.d(TAG, "init：$msg")
            }

            JVerificationInterface.setDebugMode(false)

            // The view's postDelayed runs the pre-login on the main thread 700 ms later, with a
            // 2000 ms timeout passed to the SDK.
            findViewById<LinearLayout>(R.id.ll_error).postDelayed({
                /** 预取号 **/
                val timeout = 2000
                JVerificationInterface.preLogin(this, timeout) { _, s, _ ->
                    Log.d(TAG, "preLogin：$s")
                }
            }, 700)
        }
    }

    /****************************一键登录***************************/

    private val TAG = "MainActivity"

    /** 一键登录调起 **/
    fun loginAuth() {
        // Returns before the loading dialog is shown, so an unsupported network leaves no dialog
        // open and the page gets loginAuthError.
        if (!JVerificationInterface.checkVerifyEnable(this)) {
            html5WebView?.evaluateJavascript("javascript:loginAuthError('当前网络环境不支持认证')") {}
            Log.d(TAG, "verifyEnable：当前网络环境不支持认证")
            return
        }

        // The dialog is closed either by the login callback or by an auth-page event with cmd 2.
        showLoadingDialog()
        // 自定义控件view
        val view = TextView(this)
        view.text = "其他方式登录"
        val layoutParam = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
        layoutParam.setMargins(0, dp2Pix(this, 380F), 0, 0)
        view.layoutParams = layoutParam

        JVerificationInterface.setCustomUIWithConfig(
            JVerifyUIConfig.Builder()
                .setNavColor(Color.parseColor("#FFFFFF"))
                .setNavReturnImgPath("ic_back")
                .setStatusBarColorWithNav(true)
                .setStatusBarDarkMode(true)
                .setLogoWidth(80).setLogoHeight(80)
                .setSloganOffsetY(150)
                .setSloganTextSize(12)
                .setNumFieldOffsetY(240)
                .setNumberSize(25)
                .setNumberColor(Color.parseColor("#000000"))
                .setLogBtnOffsetY(300)
                .setLogBtnText("")
                .setLogBtnImgPath("login_btn")
                .setLogBtnWidth(250)
                .setPrivacyCheckboxSize(17)
                .setPrivacyCheckboxInCenter(true)
                .setCheckedImgPath("da2")
                .setUncheckedImgPath("da1")
                .setPrivacyTextCenterGravity(true)
                .setAppPrivacyOne("用户协议", "https://app.shop.example/pmake/agree1.jsp?without=1")
                .setAppPrivacyTwo("隐私协议", "https://app.shop.example/pmake/agree2.jsp?without=1")
                .setAppPrivacyColor(Color.parseColor("#5C5C5C"), Color.parseColor("#FE5481"))
                .setPrivacyTextSize(12)
                .setPrivacyState(false)
                .setPrivacyTextWidth(275)
                .setPrivacyNavReturnBtnPath("ic_back")
                .setPrivacyNavColor(Color.parseColor("#FFFFFF"))
                .setPrivacyNavTitleTextColor(Color.parseColor("#000000"))
                .setNavReturnBtnWidth(24)
                .setPrivacyStatusBarColorWithNav(true)
                .setPrivacyStatusBarDarkMode(true)
                .setNeedStartAnim(true)
                .setNeedCloseAnim(true)
                .overridePendingTransition(R.anim.activity_slide_enter_bottom, R.anim.activity_slide_exit_bottom)
                .enableHintToast(true, Toast.makeText(applicationContext, "请先阅读并同意协议", Toast.LENGTH_SHORT))
                .addCustomView(view, true) { _, _ -> JVerificationInterface.dismissLoginAuthActivity() }
                .build()
            , null
        )

        // A code of 6000 passes msg to the page's loginAuth, and any other code passes it to
        // loginAuthError. Both paths close the dialog on the UI thread.
        JVerificationInterface.loginAuth(this, true, { code, msg, _, operator ->
            Log.d(TAG, "[$code]operator=$operator")
            runOnUiThread {
                if (code == 6000) {
                    Log.d(TAG, "loginAuth：已发送token")
                    html5WebView?.evaluateJavascript("javascript:loginAuth('$msg')") {}
                } else {
                    Log.d(TAG, "loginAuth：$msg")
                    html5WebView?.evaluateJavascript("javascript:loginAuthError('$msg')") {}
                }
                dismissLoadingDialog()
            }
        }, object : AuthPageEventListener() {
            override fun onEvent(cmd: Int, msg: String?) {
                Log.d(TAG, "[onEvent]. [$msg]message=$msg")
                Log.d(TAG, "PageEvent：$msg")
                // Only cmd 2 closes the dialog. Other page events are just logged.
                if (cmd == 2) {
                    dismissLoadingDialog()
                }
            }
        })
    }

    /**
     * At most one dialog is tracked, and showLoadingDialog closes the previous one before
     * replacing it.
     */
    private var alertDialog: AlertDialog? = null

    fun showLoadingDialog() {
        dismissLoadingDialog()
        alertDialog = AlertDialog.Builder(this).create()
        alertDialog?.setCancelable(false)
        // Returning true for search and back swallows those keys. With setCancelable(false), only
        // dismissLoadingDialog can close the dialog.
        alertDialog?.setOnKeyListener { _, keyCode, _ ->
            keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK
        }
        alertDialog?.show()
        // The custom layout is set after show, so it replaces the content AlertDialog installs
        // when first shown.
        alertDialog?.setContentView(R.layout.loading_alert)
        alertDialog?.setCanceledOnTouchOutside(false)
    }

    /**
     * Safe to call when no dialog exists or it is already closed. The reference is kept after
     * dismissing.
     */
    fun dismissLoadingDialog() {
        if (alertDialog != null) {
            if (alertDialog?.isShowing == true) alertDialog?.dismiss()
        }
    }

    private fun dp2Pix(context: Context, dpValue: Float): Int {
        var result = dpValue
        try {
            val density = context.resources.displayMetrics.density
            // Adding 0.5 makes toInt round to nearest instead of truncating. For example, 3 dp at
            // density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5. If reading the density fails,
            // the dp value is returned unscaled.
            result = dpValue * density + 0.5f
        } catch (ignored: Exception) {
        }

        return result.toInt()
    }

    /**************************一键登录*************************/

    private fun downloadMp4InEnqueue(url: String?, title: String?): Long {
        // A null URL enqueues nothing and returns 0 in place of a download id.
        if (url == null) {
            return 0L
        }
        val uri = Uri.parse(url)
        val request = DownloadManager.Request(uri)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        // The current milliseconds name the file, so two downloads get distinct names unless they
        // start in the same millisecond. The file lands in the app's own external DCIM directory
        // until noticeVideoDownload moves it.
        val fileName = "${System.currentTimeMillis()}.mp4"
        request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DCIM, fileName)
        request.setTitle(title)
        request.setMimeType("video/mpeg")
        request.allowScanningByMediaScanner()
        val manager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The returned id is the value that ACTION_DOWNLOAD_COMPLETE later carries in
        // EXTRA_DOWNLOAD_ID, which downloadReceiver uses to look up the file.
        return manager.enqueue(request)
    }
}
