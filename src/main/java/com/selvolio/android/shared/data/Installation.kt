package com.selvolio.android.shared.data

import android.content.Context
import java.io.File
import java.util.UUID

/**
 * This installation's id: a random UUID made on first use and kept in the app's files.
 */
class Installation private constructor(private val file: File) {

    @Synchronized
    fun id(): String {
        if (!file.exists()) {
            file.writeText(UUID.randomUUID().toString())
        }
        return file.readText()
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context) = Installation(File(context.filesDir, "installation"))
    }
}
