package com.jaldanix.vn.net

import android.content.Context
import android.util.Xml

import com.jaldanix.vn.listener.RecommendListener

import org.xmlpull.v1.XmlPullParser

import java.io.StringReader
import java.util.ArrayList

/**
 * Reads the suggestion service's toolbar XML: each CompleteSuggestion holds a suggestion element
 * whose data attribute is one suggestion.
 */
class RecommendUtils(val context: Context, private val listener: RecommendListener) {

    fun parseXML(response: String) {
        val suggestions = ArrayList<String>()
        try {
            val parser = Xml.newPullParser()
            parser.setInput(StringReader(response))
            var event = parser.eventType
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && parser.name == "suggestion") {
                    parser.getAttributeValue(null, "data")?.let { suggestions.add(it) }
                }
                event = parser.next()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        listener.onRecommendData(suggestions)
    }
}
