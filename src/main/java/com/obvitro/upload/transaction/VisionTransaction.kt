/*
 * Stores tag recommendations on a draft as a new UEEVision, with one UConcept for each selected or
 * suggested string. The work is cancelled when the draft already has a vision result and its
 * selected image is not remote.
 */
package com.obvitro.upload.transaction

import com.obvitro.semtag.TaggingRecommendationClient
import com.obvitro.upload.model.UConcept
import com.obvitro.upload.model.UDraft
import com.obvitro.upload.model.UEEVision

import io.realm.Realm
import io.realm.RealmList

class VisionTransaction (
        internal val vision: TaggingRecommendationClient,
        internal val draftId: String): Realm.Transaction {

  override fun execute(realm: Realm) {
    val draft = UDraft.from(draftId, realm)

    draft?.let { draft ->
      val image = draft.selectedImage

      // skip a non-remote image that already has a vision result
      if (image != null && !image.isRemote && draft.eeVision != null) {
        realm.cancelTransaction()
        return
      }

      val realmVision = realm.createObject(UEEVision::class.java)

      // Each list is null-checked, so a missing list leaves that group of tags empty.
      realmVision.selected?.let {
        addTo(vision.selected, it)
      }

      realmVision.suggested?.let {
        addTo(vision.suggested, it)
      }

      draft.eeVision = realmVision
    }
  }

  /**
   * Appends each string in order as a TYPE_EE_VISION concept made for this draft, and an empty
   * list adds nothing.
   */
  fun addTo(values: List<String>, output: RealmList<UConcept>) {
    values.forEach { value ->
      val concept = UConcept.create(draftId)
      concept.text = value
      concept.type = UConcept.TYPE_EE_VISION
      output.add(concept)
    }
  }

  companion object {
    val MAX_SUGGESTED_CONCEPTS = 10
  }
}
