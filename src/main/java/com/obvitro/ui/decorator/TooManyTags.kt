package com.obvitro.ui.decorator

//region TooManyTags
data class TooManyTags(val value: Boolean)
//endregion
