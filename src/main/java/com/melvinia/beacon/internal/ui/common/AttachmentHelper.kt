package com.melvinia.beacon.internal.ui.common

import android.content.Context
import android.net.Uri
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

internal class AttachmentHelper(private val context: Context) {

    /** The file's bytes, read through the content resolver, as the multipart part `file`. */
    fun toMultipartBodyPart(uri: Uri, name: String): MultipartBody.Part {
        val resolver = context.contentResolver
        val bytes = resolver.openInputStream(uri)!!.use { it.readBytes() }
        return MultipartBody.Part.createFormData(
            "file", name, RequestBody.create(resolver.getType(uri)?.let { MediaType.parse(it) }, bytes)
        )
    }
}
