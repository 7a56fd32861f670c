// Stand-in for Anko commons (not served here): the members this app calls, written from its callers.
package org.jetbrains.anko

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, String>) {
    startActivity(intentFor<T>(this, params))
}

inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, String>) {
    startActivityForResult(intentFor<T>(this, params), requestCode)
}

/**
 * Only String extras can be put here, unlike Anko, whose pairs accept values of any supported
 * type.
 */
inline fun <reified T : Activity> intentFor(context: Context, params: Array<out Pair<String, String>>): Intent {
    val intent = Intent(context, T::class.java)
    params.forEach { intent.putExtra(it.first, it.second) }
    return intent
}

val Context.downloadManager: DownloadManager
    get() = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
