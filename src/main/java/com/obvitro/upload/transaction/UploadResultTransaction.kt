package com.obvitro.upload.transaction

import android.text.TextUtils

import com.obvitro.upload.model.UDraft

import io.realm.Realm

class UploadResultTransaction(val resultJSON: String,
                              val draftId: String) : Realm.Transaction {
  override fun execute(realm: Realm?) {
    val draft = UDraft.from(draftId, realm!!)
    // The result is stored once; a missing draft or an existing result is left as it is.
    if (draft != null && TextUtils.isEmpty(draft.resultJSON)) {
      draft.resultJSON = resultJSON
      return
    }
  }
}
