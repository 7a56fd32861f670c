/*
 * Asks for the media-read permissions that suit the device's Android version and, if they are
 * granted, opens the system picker for images. onPickSingleNone first saves the size, quality and
 * type settings into protected fields, which subclasses can still read when the picker result
 * comes back under MainActivity.REQUEST_CODE_PICK_IMAGE.
 */
package com.jalsafen.base

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import com.jalsafen.ui.MainActivity
import com.tbruyelle.rxpermissions2.RxPermissions

abstract class TakePhotoActivity : BaseActivity() {

    /**
     * Width and height default to 2000 each, quality to 1 and type to 0, until onPickSingleNone
     * overwrites them.
     */
    protected var reqWidth: Int = 2000
    protected var reqHeight: Int = 2000
    protected var quality: Float = 1f
    protected var type: Int = 0


    private val rxPermissions: RxPermissions by lazy {
        RxPermissions(this)
    }

    fun onPickSingleNone(reqWidth: Int, reqHeight: Int, quality: Float, type: Int) {
        this.reqWidth = reqWidth
        this.reqHeight = reqHeight
        this.quality = quality
        this.type = type
        var permissions = mutableListOf<String>()
        // On 34 and above the partial-access permission is added, 33 uses READ_MEDIA_IMAGES alone,
        // and older releases ask for external storage read and write.
        if (Build.VERSION.SDK_INT >= 34) {
            permissions.add("android.permission.READ_MEDIA_VISUAL_USER_SELECTED")
            permissions.add("android.permission.READ_MEDIA_IMAGES")
        } else if (Build.VERSION.SDK_INT >= 33) {
            permissions.add("android.permission.READ_MEDIA_IMAGES")
        } else {
            permissions.add("android.permission.READ_EXTERNAL_STORAGE")
            permissions.add("android.permission.WRITE_EXTERNAL_STORAGE")
        }
        // Posts the request to the UI thread, so callers on another thread can still use this
        // method.
        runOnUiThread {
            // Emits one boolean, true only when every listed permission is granted.
            // On 34+ access to the user's selected photos alone is enough to pick one.
            rxPermissions.request(*permissions.toTypedArray()).subscribe { granted ->
                if (granted || (Build.VERSION.SDK_INT >= 34 && checkSelfPermission("android.permission.READ_MEDIA_VISUAL_USER_SELECTED") == PackageManager.PERMISSION_GRANTED)) {
                    val intent = Intent(Intent.ACTION_GET_CONTENT)
                    intent.type = "image/*"
                    startActivityForResult(intent, MainActivity.REQUEST_CODE_PICK_IMAGE)
                } else {
                    Toast.makeText(this, "权限被拒绝", Toast.LENGTH_SHORT).show()
                }
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

}
