/*
 * Describes an image with its size and display options, passing Section "image:" plus the URL.
 */
package com.obvitro.blog

data class SectionImage(val imageUrl:String, val vcIcon:Int? = null, val width:Int, val height:Int, var contentWidth: Int, var cta: String? = null, var subtype: String? = null) : Section("image:$imageUrl") {
    /**
     * True only for subtype video, youtube or vimeo; a null subtype gives false.
     */
    fun isVideo() = subtype in arrayOf("video", "youtube", "vimeo")
}
