/*
 * Payment parameters mapped by Gson from lowercase keys; package is a Kotlin keyword, so the
 * property is packageX while SerializedName keeps the JSON key.
 */
package com.jalsafen.entity

import com.google.gson.annotations.SerializedName

data class WxPayEntity(
    @SerializedName("appid")
    val appid: String,
    @SerializedName("noncestr")
    val noncestr: String,
    @SerializedName("package")
    val packageX: String,
    @SerializedName("partnerid")
    val partnerid: String,
    @SerializedName("prepayid")
    val prepayid: String,
    @SerializedName("sign")
    val sign: String,
    @SerializedName("timestamp")
    val timestamp: String
)
