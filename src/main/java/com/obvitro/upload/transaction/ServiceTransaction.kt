/*
 * Two Realm transactions add a named service to a draft, or remove it from a draft, where the
 * draft is found by its id.
 */
package com.obvitro.upload.transaction

import com.obvitro.upload.model.UDraft
import com.obvitro.upload.model.UService

import io.realm.Realm

abstract class ServiceTransaction(val serviceName: String,
                                  val draftId: String) : Realm.Transaction {
  class Add(serviceName: String, draftId: String) :
          ServiceTransaction(serviceName, draftId) {
    override fun execute(realm: Realm?) {
      val draft = UDraft.from(draftId, realm!!)
      // The !! makes Add throw when no draft has this id, and a name that is already present is
      // skipped so the draft gets no duplicate.
      if (draft!!.hasService(serviceName)) {
        return
      }

      val service = UService()
      service.name = serviceName
      draft.services.add(service)
    }
  }

  class Remove(serviceName: String, draftId: String) :
          ServiceTransaction(serviceName, draftId) {
    override fun execute(realm: Realm?) {
      val draft = UDraft.from(draftId, realm!!)
      // Every service with this name is deleted from the realm, not just unlinked, and a missing
      // draft leaves the call chain doing nothing.
      draft?.services?.where()?.equalTo("name", serviceName)?.findAll()?.deleteAllFromRealm()
    }
  }
}
