/*
 * A Realm record of one concept attached to a draft. It carries text, confidence, a type drawn
 * from the companion's constants, and raw JSON that toMission parses into a Mission.
 */
package com.obvitro.upload.model

import com.obvitro.sdk.Mission
import io.realm.RealmObject
import io.realm.annotations.Required
import org.json.JSONObject

open class UConcept: RealmObject() {

  @Required
  var draftId: String? = null
  var text: String? = null
  var confidence: Float? = null
  var type: String? = null
  var dataJSON: String? = null

  fun toMission(): Mission {
    return Mission.fromJSON(JSONObject(dataJSON))
  }

  companion object {
    val TYPE_MO_VISION = "mobile_vision"
    val TYPE_EE_VISION = "obvitro_vision"
    val TYPE_CLIPBOARD = "clipboard"
    val TYPE_OBVITRO_SELECTS = "obvitro_selects"
    val TYPE_ATTACHED_MISSION = "attached_mission"
    val TYPE_ATTACHED_ALBUM = "attached_album"
    val TYPE_MANUAL = "manual"
    val TYPE_RECENT = "recent"

    /**
     * Returns an unmanaged instance with only draftId set; it is not persisted until copied into a
     * realm.
     */
    fun create(draftId: String): UConcept {
      val model = UConcept()
      model.draftId = draftId
      return model
    }
  }
}
