package com.obvitro.upload.transaction

import com.obvitro.sdk.UploadSpec
import com.obvitro.upload.model.UDraft
import com.obvitro.upload.model.UImage
import io.realm.Realm

class ColorKitTransaction(val spec: UploadSpec, val draftId: String, val ratio: Float) : Realm.Transaction {
    override fun execute(realm: Realm) {
        val draft = UDraft.from(draftId, realm)
        if (draft == null) {
            // Nothing is written when the draft does not exist; the caller commits the empty write.
            return
        }

        if (draft.selectedImage?.filename == spec.filteredFilename) {
            // no change
        } else {
            // make sure we don't have the thing already
            val existingImage = draft.images.where().equalTo("filename", spec.filteredFilename).findFirst()
            if (existingImage != null) {
                draft.selectedImageId = existingImage.id
            } else {
                val image = UImage.create(spec.filteredFilename, draftId)
                image.openEditJSON = spec.openEdit?.toJSON()?.toString()
                image.ratio = ratio

                draft.images.add(image)
                // The new image is made the selection only after it is added to the draft's
                // images.
                draft.selectedImageId = image.id
            }
        }
    }
}
