package com.jaldanix.vn.listener

import java.util.ArrayList

interface RecommendListener {
    fun onRecommendData(array_suggestion: ArrayList<String>)
}
