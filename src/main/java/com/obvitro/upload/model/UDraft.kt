/*
 * Keeps an upload draft as a Realm object: the chosen image, caption, location or venue, selected
 * concepts and tagging actions. The companion makes a new draft, or a draft that edits an existing
 * Photo, and finds stored drafts by id or with the special id "last". Screens pass only the id
 * through a Bundle or Intent under DRAFT_ID, and the draft is read back from Realm by that id. At
 * upload time toUploadParams turns the draft's state into request JSON, and toEditedPhoto turns it
 * back into a Photo. cascadeDelete removes the draft together with the objects and file that
 * belong to it.
 */
package com.obvitro.upload.model

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import com.cybetor.obvitro.plus.AccountUtils
import com.cybetor.obvitro.plus.upload.VisionService
import com.obvitro.base.App
import com.obvitro.extensions.cityAlbum
import com.obvitro.extensions.countryAlbum
import com.obvitro.extensions.foursquareAlbum
import com.obvitro.extensions.toCountryName
import com.obvitro.sdk.Album
import com.obvitro.sdk.Location
import com.obvitro.sdk.Mission
import com.obvitro.sdk.OpenEdit
import com.obvitro.sdk.Photo
import com.obvitro.sdk.Utils
import com.obvitro.sdk.VenueService
import com.obvitro.semtag.TaggingRecommendationClient
import com.obvitro.upload.UploadRealm
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.Sort
import io.realm.annotations.PrimaryKey
import java.io.File
import java.util.Locale
import java.util.UUID
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

open class UDraft: RealmObject() {

    companion object {
        /**
         * Pixel-count threshold for the market: 2,000 × 2,000 = 4,000,000. isValidMarketSize needs
         * strictly more pixels than this.
         */
        const val MARKET_QUALITY = (2_000 * 2_000).toLong()
        val DRAFT_ID = "draft_id"

        val KEY_MARKET_CHECKED = "KEY_MARKET_CHECKED"

        fun prefs(): SharedPreferences = com.cybetor.obvitro.plus.App.the().getSharedPreferences("compose.prefs", Context.MODE_PRIVATE)

        /**
         * Makes an unmanaged draft with a random UUID id. addToMarket takes the last stored
         * KEY_MARKET_CHECKED choice; if none is stored, it is true only when an account exists and
         * its market-seller setting is on.
         */
        fun create(): UDraft {
            val draft = UDraft()
            draft.id = UUID.randomUUID().toString()
            draft.createdAt = System.currentTimeMillis()

            draft.addToMarket = prefs().getBoolean(KEY_MARKET_CHECKED, AccountUtils.hasAccount() && AccountUtils.account().settings.account_market_seller)

            return draft
        }

        /**
         * Builds an unmanaged draft for editing an existing photo, and the draft's id is the
         * photo's id. Caption is the description up to the first "[a:", so "Sunset [a:beach]"
         * gives "Sunset ", reversing what getDescription writes. The location is looked up or
         * created inside the given realm, and Realm's createObject needs an open write
         * transaction.
         */
        fun create(photo: Photo, realm: Realm): UDraft {
            val draft = UDraft()
            draft.isPhotoEdit = true
            draft.id = photo.id
            draft.createdAt = photo.updated
            draft.originalPhotoJSON = photo.toJSON().toString()
            val description = photo.description ?: ""
            val i = description.indexOf("[a:")
            if (i > -1) {
                draft.caption = description.substring(0, i)
            } else {
                draft.caption = description
            }

            val image = UImage.create(photo.file_id, photo.id)
            image.width = photo.width.toInt()
            image.height = photo.height.toInt()

            draft.eeVision = UEEVision()
            // The image points to the already uploaded file, not to a local one.
            image.isRemote = true
            draft.images.add(image)
            draft.selectedImageId = image.id

            Utils.computeEntities(photo)

            val selectedTags = arrayListOf<String>()

            // Entities of type 3 become attached-album concepts. They go into both
            // eeVision.selected and selected, and each also gets an "add" action with its
            // lowercased keyword.
            val concepts = photo.entities.filter { it.type == 3 }.map {
                val concept = UConcept.create(draft.id!!)
                selectedTags.add(it.text.toLowerCase(Locale.US))
                concept.text = it.text
                concept.type = UConcept.TYPE_ATTACHED_ALBUM
                concept
            }

            val country = photo.countryAlbum()
            val city = photo.cityAlbum()
            val venue = photo.foursquareAlbum()
            // Location and venue are restored only when the photo has both a country album and a
            // city album. A venue album alone is ignored.
            if (country != null && city != null) {
                // The GPS key comes from the city's coordinates, so photos from the same city
                // share one stored ULocation.
                var ulocation: ULocation? = ULocation.from(ULocation.idKey(ULocation.PREFIX_GPS, city.location.latitude.toFloat(), city.location.longitude.toFloat()), realm)

                if (ulocation == null) {
                    ulocation = realm.createObject(ULocation::class.java, ULocation.idKey(ULocation.PREFIX_GPS, city.location.latitude.toFloat(), city.location.longitude.toFloat()))
                    ulocation.cc = country.location.countryCode
                    ulocation.latitude = city.location.latitude.toFloat()
                    ulocation.longitude = city.location.longitude.toFloat()
                    ulocation.city = city.name
                    ulocation.displayName = "${city.name}, ${country.name}"
                }

                draft.selectedLocation = ulocation
                // preselectedLocation records the starting location so it can later be compared
                // with what the user picks.
                draft.preselectedLocation = ulocation

                if (venue != null) {
                    val uvenue = UVenue()
                    uvenue.categoryName = venue.location.venueService.categoryName
                    uvenue.category = venue.location.venueService.category
                    uvenue.venueId = venue.location.venueService.id
                    uvenue.venueServiceName = venue.location.venueService.name
                    uvenue.name = venue.name

                    draft.selectedVenue = uvenue
                }
            }

            draft.eeVision?.selected?.addAll(concepts)
            draft.selected.addAll(concepts)
            concepts.forEach { concept ->
                concept.text?.let {
                    val actionInfo = UActionInfo()
                    actionInfo.action = "add"
                    actionInfo.keyword = it.toLowerCase(Locale.US)
                    draft.actions.add(actionInfo)
                }
            }
            draft.selectedImageId = image.id
            draft.originalFilename = image.filename

            return draft
        }

        fun from(bundle: Bundle, realm: Realm): UDraft? {
            // Throws if the bundle has no DRAFT_ID string, because of the cast.
            return from(bundle[DRAFT_ID] as String, realm)
        }

        fun from(intent: Intent, realm: Realm): UDraft? {
            // Throws if the intent carries no DRAFT_ID extra.
            return from(intent.getStringExtra(DRAFT_ID)!!, realm)
        }

        fun from(id: String, realm: Realm): UDraft? {
            // "last" returns the newest draft by createdAt that passes notUploaded(). Any other id
            // is a primary-key lookup, and either branch yields null when nothing matches.
            when {
                "last" == id ->
                    return realm.where(UDraft::class.java).notUploaded()
                            .sort("createdAt", Sort.DESCENDING).findAll().firstOrNull()
                else ->
                    return realm.where(UDraft::class.java)
                            .equalTo("id", id)
                            .findFirst()
            }
        }

        /**
         * Opens its own UploadRealm and closes it through use. It returns an empty list when the
         * draft is missing, and throws if a stored action has a null keyword or action.
         */
        fun getActionInfos(id: String): List<TaggingRecommendationClient.ActionInfo> {
            val result = arrayListOf<TaggingRecommendationClient.ActionInfo>()
            UploadRealm.get().use {
                val draft = it?.where(UDraft::class.java)?.equalTo("id", id)?.findFirst()
                if (draft != null) {
                    for (actionInfo in draft.actions) {
                        result.add(TaggingRecommendationClient.ActionInfo(actionInfo.keyword!!, actionInfo.action!!))
                    }
                }
            }
            return result
        }
    }

    @PrimaryKey
    var id:String? = null
    var confirmedAt:Long? = null
    var type:Int = 0
    var isConfirmed: Boolean = false
    var isPhotoEdit: Boolean = false
    var resultJSON:String? = null
    /**
     * Sort key for the "last" lookup.
     */
    var createdAt:Long? = null
    var tryEditJSON:String? = null
    /**
     * Set only for drafts that edit an existing photo. toOriginalPhoto and toEditedPhoto parse it.
     */
    var originalPhotoJSON:String? = null
    var screenOrigin:String? = null
    var takenAt:Long? = null
    var originalFilename:String? = null
    /**
     * Picks one of images by UImage id. This is the image that gets uploaded, and it can differ
     * from the one named by originalFilename.
     */
    var selectedImageId:String? = null
    var retryCount:Int = 0
    var trackPhotoSource:String? = null
    var photoSource:Int = 0

    var caption:String? = null
    var selectedVenue:UVenue? = null
    var selectedLocation:ULocation? = null
    var preselectedLocation:ULocation? = null

    /**
     * Persisted choice. It only takes effect when shouldAddToMarket also finds the image large
     * enough.
     */
    var addToMarket:Boolean = false
    var obvitroSelects:Boolean = false
    var isProfile:Boolean = false
    var exifLocation:ULocation? = null

    var images:RealmList<UImage> = RealmList()
    var attachments:RealmList<UConcept> = RealmList()
    var eeVision:UEEVision? = null
    var people:RealmList<UPerson> = RealmList()
    var services:RealmList<UService> = RealmList()
    var selected:RealmList<UConcept> = RealmList()
    var suggested:RealmList<UConcept> = RealmList()
    var actions:RealmList<UActionInfo> = RealmList()
    var draftGroupId: String? = null
    var semTagOperationCount = 0

    /**
     * Managed drafts search with a Realm query and unmanaged drafts with a linear scan. Any error
     * is reported to onSafeCalled and yields null instead of propagating.
     */
    val selectedImage: UImage?
        get() = try {
            when {
                isManaged ->
                    images.where().equalTo("id", selectedImageId).findFirst()
                else ->
                    images.firstOrNull { TextUtils.equals(selectedImageId, it.id) }
            }
        } catch (e: Throwable) {
            App.delegate().onSafeCalled(e)
            null
        }

    /**
     * Finds the image whose filename matches originalFilename; null if none does.
     */
    val originalImage: UImage?
        get() = images.firstOrNull { TextUtils.equals(originalFilename, it.filename) }

    fun hasService(serviceName: String): Boolean {
        return services.where().equalTo("name", serviceName).count() > 0
    }

    @Throws(JSONException::class)
    fun getTryEdit(): OpenEdit? {
        return when {
            TextUtils.isEmpty(tryEditJSON) ->
                null
            else ->
                OpenEdit.fromJSON(JSONObject(tryEditJSON))
        }
    }

    /**
     * Returns the first attachment of mission type, using a Realm query when managed and a list
     * scan otherwise.
     */
    fun getAttachedMission(): Mission? {
        return when {
            isManaged ->
                attachments.where()
                        .equalTo("type", UConcept.TYPE_ATTACHED_MISSION)
                        .findFirst()?.toMission()
            else ->
                attachments.firstOrNull { TextUtils.equals(it.type, UConcept.TYPE_ATTACHED_MISSION) }?.toMission()
        }
    }

    fun getOriginalConceptNames(): List<String>? {
        return toOriginalPhoto().albums?.items?.map { it.name }
    }

    @Deprecated("this method is slow AF")
    fun addOriginalFilename(originalFilename: String) {
        this.originalFilename = originalFilename

        val image = UImage.create(originalFilename, id!!)
        images.add(image)
        selectedImageId = image.id
    }

    fun addOriginalFilenameFast(originalFilename: String, width: Int, height: Int) {
        this.originalFilename = originalFilename
        val image = UImage.createFast(originalFilename, width, height, id!!)
        images.add(image)
        selectedImageId = image.id
    }

    /**
     * A venue name wins over a location. Within a location, displayName is preferred over city.
     */
    fun locationText(): String? {
        val v = selectedVenue
        val l = selectedLocation
        return when {
            v != null ->
                v.name
            l != null ->
                l.displayName ?: l.city
            else ->
                null
        }
    }

    /** it does not check if necessary fields are filled */
    fun toUploadParams(): JSONObject? {
        if(!isConfirmed) return null
        val image = selectedImage ?: return null
        if(TextUtils.isEmpty(image.binaryId)) return null

        return JSONObject().apply {
            put("filename", image.binaryId)
            putOpt("description", getDescription())
            if(selectedLocation != null) {
                putOpt("cc", selectedLocation?.cc)
            }
            // With a venue, city and coordinates are sent unless the venue is a country or
            // states/municipalities category. Without one, they are sent when displayName differs
            // from the country's name in the default locale. For cc "FR" and an English locale,
            // "France" sends no city, while "Paris, France" does.
            val showCity = when {
                selectedVenue != null ->
                    !arrayOf(UVenue.CATEGORY_COUNTRY, UVenue.CATEGORY_STATES_MUNICIPALITES).contains(selectedVenue?.category)
                selectedLocation != null && selectedLocation?.cc != null && selectedLocation?.displayName != Locale("", selectedLocation?.cc)?.displayCountry ->
                    true
                else ->
                    false
            }
            if(showCity) {
                putOpt("city", selectedLocation?.city)
                putOpt("latitude", selectedLocation?.latitude)
                putOpt("longitude", selectedLocation?.longitude)
            }

            // Venue id and service are sent only for categories the backend supports. The city
            // decision above is made independently of this.
            if(selectedVenue != null && !UVenue.UNSUPPORTED_BY_BACKEND.contains(selectedVenue?.category)) {
                putOpt("venueId", selectedVenue?.venueId)
                putOpt("venueServiceName", selectedVenue?.venueServiceName)
            }
            put("noLocation", "1")
            putOpt("services", if (services.isEmpty()) null else JSONArray(services.map { it.name }))

            // extra
            putOpt("originalFilename", originalFilename)
            putOpt("filteredFilename", image.filename)
            putOpt("openEdit", image.getOpenEdit()?.toJSON())

            putOpt("market", if (shouldAddToMarket()) "1" else "0")
            // Adds the semantic-tagging action log stored by VisionService for this draft's id,
            // when one exists.
            VisionService.get(id)?.let { persist ->
                val actions = JSONArray()
                for (action in persist.action_tracking_list) {
                    actions.put(JSONObject().apply {
                        put("concept", action.concept)
                        put("type", action.type)
                        put("times_show", action.times_show)
                        put("position", action.position)
                    })
                }
                put("semanticTagging", actions)
            }
        }
    }

    fun isValidMarketSize(): Boolean {
        selectedImage?.let {
            // For example, 2000×2000 gives false and 2001×2000 gives true.
            return (it.width * it.height) > MARKET_QUALITY
        }
        return false
    }

    fun shouldAddToMarket(): Boolean {
        return addToMarket && isValidMarketSize()
    }

    fun toOriginalPhoto(): Photo {
        return Photo.fromJSON(JSONObject(originalPhotoJSON))
    }

    fun toEditedPhoto(): Photo {
        // Starts from the stored original, drops its country, city and venue albums, then rebuilds
        // them from the current selection. New albums get an empty id.
        val photo = toOriginalPhoto()
        photo.description = getDescription()

        with(photo) {
            albums.items.remove(cityAlbum())
            albums.items.remove(foursquareAlbum())
            albums.items.remove(countryAlbum())
        }

        // "GEO" section
        if(selectedLocation?.cc != null) {
            photo.albums.items.add(Album().apply {
                id = ""
                name = selectedLocation!!.cc.toCountryName()
                type = "country"
                location = Location().apply {
                    countryCode = selectedLocation!!.cc
                }
            })
            // A city album is added only inside the country branch, so a city without a country
            // code is dropped.
            if(selectedLocation?.city != null) {
                photo.albums.items.add(Album().apply {
                    id = ""
                    name = selectedLocation?.city
                    type = "city"
                })
            }
        }

        // "FOURSQUARE" section
        selectedVenue?.let {
            photo.albums.items.add(Album().apply {
                name = it.name
                type = "venue"
                id = ""
                location = Location().apply {
                    name = it.name
                    venueService = VenueService().apply {
                        id = it.venueId
                        name = it.venueServiceName
                        category = it.category
                    }
                }
            })
        }
        return photo
    }

    /**
     * Joins the caption and each selected concept as "[a:text]", separated by spaces, then trims.
     * Caption "Sunset" with concepts beach and sea gives "Sunset [a:beach] [a:sea]". A null
     * caption with no concepts gives "".
     */
    fun getDescription(): String {
        return "${caption ?: ""} ${selected?.map {
            "[a:${it.text}]"
        }?.joinToString(" ")}".trim()
    }

    fun getFileSize(): Long {
        // Returns 0 when no image is selected or its file is missing locally, for example for
        // remote images.
        val filePath = selectedImage?.filename ?: return 0
        val file = File(filePath)
        return when {
            !file.exists() ->
                0
            else ->
                file.length()
        }
    }

    fun isImageFiltered(): Boolean {
        // Throws if no image is selected. True when the selected image is not the original file.
        return originalFilename != selectedImage!!.filename
    }

    fun getConceptNames(): List<String?> {
        return selected.map { it.text }
    }

    fun getConceptsByType(type:String): List<UConcept> {
        return selected.filter {
            TextUtils.equals(it.type, type)
        }
    }

    @Deprecated("slow AF")
    fun attachAlbum(album: Album) {
        val concept = UConcept.create(id!!)
        concept.type = UConcept.TYPE_ATTACHED_ALBUM
        concept.text = album.name
        concept.dataJSON = album.toJSON().toString()
        attachments.add(concept)
    }

    /**
     * Same as attachAlbum, but takes a name and JSON the caller has already serialized.
     */
    fun attachAlbumJson(albumName: String, albumJson: String) {
        val concept = UConcept.create(id!!)
        concept.type = UConcept.TYPE_ATTACHED_ALBUM
        concept.text = albumName
        concept.dataJSON = albumJson
        attachments.add(concept)
    }

    @Deprecated("slow AF")
    fun attachMission(mission: Mission) {
        val concept = UConcept.create(id!!)
        concept.type = UConcept.TYPE_ATTACHED_MISSION
        concept.text = mission.title
        concept.dataJSON = mission.toJSON().toString()
        attachments.add(concept)
    }

    /**
     * Same as attachMission, but takes a name and JSON the caller has already serialized.
     */
    fun attachMissionJson(missionName: String, missionJson: String) {
        val concept = UConcept.create(id!!)
        concept.type = UConcept.TYPE_ATTACHED_MISSION
        concept.text = missionName
        concept.dataJSON = missionJson
        attachments.add(concept)
    }

    fun attachTo(bundle:Bundle) {
        bundle.putString(DRAFT_ID, id)
    }

    fun attachTo(intent:Intent) {
        intent.putExtra(DRAFT_ID, id)
    }

    /**
     * Must run inside a write transaction on a managed draft. Children are deleted first and the
     * draft itself last, because a deleted Realm object's fields can no longer be read.
     */
    fun cascadeDelete(realm:Realm) {

        selectedVenue?.deleteFromRealm()
        attachments.deleteAllFromRealm()
        services.deleteAllFromRealm()
        // Images are found by draftId rather than through the images list. The loop runs backwards
        // so each deletion leaves the remaining indices of the live results unchanged.
        val images = realm.where(UImage::class.java).equalTo("draftId", id).findAll()
        var i = images.size-1
        while (i >= 0) {
            images[i]?.cascadeDelete()
            --i
        }
        eeVision?.deleteFromRealm()
        actions.deleteAllFromRealm()

        // Removes the semantic-tagging file stored for this draft. Concepts are then deleted by
        // draftId, which also covers concepts no longer held in any list.
        File(VisionService.semtagFilePath(id)).delete()
        realm.where(UConcept::class.java).equalTo("draftId", id).findAll().deleteAllFromRealm()
        deleteFromRealm()
    }
}
