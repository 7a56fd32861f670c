/*
 * Reply envelope with a status code, optional message and optional typed payload.
 */
package com.jalsafen.entity

data class HttpResponse<T>(val code: Int, val msg: String?, val data: T?)
