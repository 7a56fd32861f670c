/*
 * Holds an image's path, dimensions, size and base64-encoded content together.
 */
package com.jalsafen.entity

data class ImageEntity(
    val path: String,
    val width: Int,
    val height: Int,
    val size: Int,
    val base64: String
)
