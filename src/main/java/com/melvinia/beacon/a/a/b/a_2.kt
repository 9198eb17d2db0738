/*
 * Reads and writes the current chat's id, token, state and end reason as separate keys of one
 * preferences file, so they outlive the process. An absent key reads as an empty string for id and
 * token, as INITIAL for the state and as NOT_FINISHED for the reason.
 */
package com.melvinia.beacon.a.a.b

import android.content.SharedPreferences
import com.melvinia.beacon.a.a.a.b
import com.melvinia.beacon.data.chat.store.ChatDatastore

/**
 * The chat datastore: the current chat, its access token, its state and end reason, kept in [prefs].
 */
internal class a_2(private val prefs: SharedPreferences) : ChatDatastore {

    /**
     * Both values go through a single editor, so once apply has run, readers never see the new id
     * paired with the old token.
     */
    fun setChat(chatId: String, accessToken: String) {
        prefs.edit().putString(CHAT_ID, chatId).putString(TOKEN, accessToken).apply()
    }

    override fun accessToken() = prefs.getString(TOKEN, null).orEmpty()

    override fun currentChatId() = prefs.getString(CHAT_ID, null).orEmpty()

    /**
     * valueOf throws IllegalArgumentException if a stored name matches no constant of b.c.
     */
    fun a(): b.c = b.c.valueOf(prefs.getString(STATE, null) ?: b.c.INITIAL.name)

    fun a(state: b.c) = prefs.edit().putString(STATE, state.name).apply()

    fun c(): b.b_2 = b.b_2.valueOf(prefs.getString(REASON, null) ?: b.b_2.NOT_FINISHED.name)

    fun a(reason: b.b_2) = prefs.edit().putString(REASON, reason.name).apply()

    private companion object {
        const val CHAT_ID = "chat_id"
        const val TOKEN = "access_token"
        const val STATE = "state"
        const val REASON = "end_reason"
    }
}
