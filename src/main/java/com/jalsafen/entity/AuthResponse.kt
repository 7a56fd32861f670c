/*
 * Gson fills this from a token reply by its snake_case keys; errcode and errmsg are nullable, so a
 * reply without them still parses.
 */
package com.jalsafen.entity

import com.google.gson.annotations.SerializedName

data class AuthResponse(
    @SerializedName("access_token")
    val accessToken: String,
    @SerializedName("expires_in")
    val expiresIn: Int,
    @SerializedName("openid")
    val openid: String,
    @SerializedName("refresh_token")
    val refreshToken: String,
    @SerializedName("scope")
    val scope: String,
    @SerializedName("unionid")
    val unionid: String,
    @SerializedName("errcode")
    val errcode: Int?,
    @SerializedName("errmsg")
    val errmsg: String?

)
