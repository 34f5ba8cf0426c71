package com.obvitro.upload.transaction

import android.text.TextUtils

import com.obvitro.upload.model.UImage

import io.realm.Realm

class UploadBinaryTransaction(val binaryId: String,
                              val imageId: String) : Realm.Transaction {
  override fun execute(realm: Realm?) {
    val image = realm!!.where(UImage::class.java)
        .equalTo("id", imageId)
        .findFirst()

    // The binary id is written once: a missing image or one that already has a binary id is left
    // as it is.
    if (image != null) {
      if (TextUtils.isEmpty(image.binaryId)) {
        image.binaryId = binaryId
        return
      }
    }
  }
}
