/*
 * serialize writes key=value lines joined by newlines. A key set twice keeps its first position
 * with its last value, and newlines and backslashes are escaped while = is not.
 */
package com.selvolio.android.vpn.helper

import org.junit.Assert.assertEquals
import org.junit.Test

class VpnSettingsWriterTest {
    @Test
    fun serializesOneLinePerKeyInFirstSetOrderWithEscapedValues() {
        val settings = VpnSettingsWriter()
        settings.setValue("connection.server", "a.example")
        settings.setValue("connection.username", "x\ny=\\")
        settings.setValue("connection.server", "b.example")
        assertEquals("connection.server=b.example\nconnection.username=x\\ny=\\\\", settings.serialize())
    }
}
