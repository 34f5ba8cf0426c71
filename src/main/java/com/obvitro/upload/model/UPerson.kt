package com.obvitro.upload.model

import io.realm.RealmObject

open class UPerson : RealmObject() {

    var file_id: String? = null // optional
    var serviceType: String? = null // optional, the service type
    var serviceId: String? = null // optional, the id for that service
    var fullname: String? = null // optional, person's name
    var fullnameASCII: String? = null // optional, person's ASCII name
    var nickname: String? = null // optional, person's nickname
    var thumbUrl: String? = null // optional, thumb url for display

    /**
     * Both flags start false and are set independently of serviceType.
     */
    var twitter: Boolean = false // default false
    var facebook: Boolean = false // default false
}
