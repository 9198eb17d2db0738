/*
 * Parses remediation XML into one RemediationInstruction per instruction element, each with only
 * its own items. A missing items header becomes null and missing items become an empty list. The
 * test also checks that ImcState.fromValue maps 2 to BLOCK and returns null for an unknown value.
 */
package com.selvolio.android.vpn.imc

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemediationInstructionTest {
    @Test
    fun readsEachInstructionWithItsOwnItems() {
        val xml = """<remediationinstructions>
            <instruction><title>Update</title><description>Old system</description><itemsheader>Install:</itemsheader>
              <items><item>patch 1</item><item>patch 2</item></items></instruction>
            <instruction><title>Firewall</title><description>It is off</description></instruction>
            </remediationinstructions>"""
        assertEquals(
            listOf(
                RemediationInstruction("Update", "Old system", "Install:", listOf("patch 1", "patch 2")),
                RemediationInstruction("Firewall", "It is off", null, emptyList())
            ),
            RemediationInstruction.fromXml(xml)
        )
        assertEquals(ImcState.BLOCK, ImcState.fromValue(2))
        assertNull(ImcState.fromValue(9))
    }
}
