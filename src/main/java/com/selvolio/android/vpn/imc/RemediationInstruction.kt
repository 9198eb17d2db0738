/*
 * Models one remediation step and parses a whole list of them from XML. fromXml walks the document
 * with a pull parser, gathers texts and items into shared buffers, emits one instruction at each
 * closing instruction tag, and then clears the buffers for the next one.
 */
package com.selvolio.android.vpn.imc

import android.util.Xml
import org.xmlpull.v1.XmlPullParser
import java.io.StringReader

/**
 * What the server asks the user to fix on the device before it grants access.
 */
data class RemediationInstruction(
    val title: String?,
    val description: String?,
    val header: String?,
    val items: List<String>
) {
    companion object {
        /**
         * Reads the instructions of
         * `<remediationinstructions><instruction><title/><description/><itemsheader/><items><item/>…</items></instruction>…</remediationinstructions>`.
         */
        @JvmStatic
        fun fromXml(xml: String): List<RemediationInstruction> {
            val parser = Xml.newPullParser()
            parser.setInput(StringReader(xml))
            val instructions = mutableListOf<RemediationInstruction>()
            val texts = mutableMapOf<String, String>()
            val items = mutableListOf<String>()
            // nextText moves the parser to the element's end tag, so the loop's next call
            // continues after that element.
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                val name = parser.name
                if (parser.eventType == XmlPullParser.START_TAG) {
                    when (name) {
                        "title", "description", "itemsheader" -> texts[name] = parser.nextText()
                        "item" -> items.add(parser.nextText())
                    }
                } else if (parser.eventType == XmlPullParser.END_TAG && name == "instruction") {
                    // items.toList() copies the list so the clear below doesn't empty the stored
                    // instruction; a missing tag leaves its field null, and missing items give an
                    // empty list.
                    instructions.add(RemediationInstruction(
                        texts["title"], texts["description"], texts["itemsheader"], items.toList()))
                    texts.clear()
                    items.clear()
                }
            }
            // A document with no instruction elements returns an empty list.
            return instructions
        }
    }
}
