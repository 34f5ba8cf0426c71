/*
 * Groups the ten upload model classes into one Realm module, so a configuration built with only
 * this module has exactly these types in its schema.
 */
package com.obvitro.upload

import com.obvitro.upload.model.UActionInfo
import com.obvitro.upload.model.UConcept
import com.obvitro.upload.model.UDraft
import com.obvitro.upload.model.UDraftGroup
import com.obvitro.upload.model.UEEVision
import com.obvitro.upload.model.UImage
import com.obvitro.upload.model.ULocation
import com.obvitro.upload.model.UPerson
import com.obvitro.upload.model.UService
import com.obvitro.upload.model.UVenue

import io.realm.annotations.RealmModule

/**
 * Adding or removing a class here changes the schema, which the upload configuration handles by
 * deleting the stored database rather than migrating it.
 */
@RealmModule(
            classes = [UConcept::class, UDraft::class, UDraftGroup::class
                    , UEEVision::class, UImage::class, ULocation::class, UVenue::class
                    , UPerson::class, UService::class, UActionInfo::class
            ])
class UploadModule {
}
