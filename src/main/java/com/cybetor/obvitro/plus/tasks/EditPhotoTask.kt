/*
 * Sends a user's photo edits to the server and keeps PhotoStorage in step with them. On start, the
 * edited photo is pushed locally and marked in NSFW if it is blacklisted. request() posts the
 * description, country code, city, venue and blacklist fields to the photo's v2 endpoint. On
 * success, the returned photo replaces the stored one, and an optional message is sent afterwards
 * as a TaskFinished event.
 */
package com.cybetor.obvitro.plus.tasks

import com.cybetor.obvitro.plus.AccountUtils
import com.cybetor.obvitro.plus.storage.PhotoStorage
import com.cybetor.obvitro.plus.utils.NSFW
import com.obvitro.base.App
import com.obvitro.extensions.cityAlbum
import com.obvitro.extensions.countryAlbum
import com.obvitro.extensions.foursquareAlbum
import com.obvitro.mjolnir.RequestBuilder
import com.obvitro.sdk.ObviTro
import com.obvitro.sdk.Photo
import com.obvitro.sdk.Utils
import com.obvitro.upload.model.UVenue
import com.obvitro.util.Powder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * @originalPhoto- used to restore market after update request.
 */
class EditPhotoTask(@Powder var editedPhoto: Photo?,
                    @Powder var originalPhoto: Photo?): ObviTroTask() {

    @Powder
    var message: String? = null

    /**
     * Entity computation runs only for a non-null edited photo, so the no-argument constructor
     * skips it.
     */
    init {
        if (editedPhoto != null) {
            Utils.computeEntities(editedPhoto)
        }
    }

    constructor(): this(null, null)

    fun message(message: String): EditPhotoTask {
        this.message = message
        return this
    }

    override fun onStart() {
        super.onStart()
        // The catch yields null, so the blacklist marking runs only when push completes without
        // throwing and returns a non-null value.
        try {
            PhotoStorage.getInstance().push(editedPhoto)
        } catch (ex: Throwable) {
            App.delegate().onSafeCalled(ex)
            null
        }?.let {
            if(editedPhoto?.blacklisted == true){
                NSFW.setBlacklisted(editedPhoto!!.id)
            }
        }
    }

    override fun onSuccess() {
        super.onSuccess()
        val data = this.data as JSONObject
        remotePhoto = Photo.fromJSON(data)
        // If the original photo has a market and the response has none, the original market is
        // copied onto the server's photo before it is stored.
        if (originalPhoto?.market != null && remotePhoto?.market == null) {
            remotePhoto?.market = originalPhoto?.market
        }

        PhotoStorage.getInstance().push(remotePhoto)

        //emit the event after PhotoStorage has been updated
        if (message != null) {
            // The event is posted on the main thread 500 ms after the storage push above.
            GlobalScope.launch(Dispatchers.Main) {
                delay(500)
                TaskFinished(null, message).sendSelf()
            }
        }
    }

    override fun request(): RequestBuilder {
        val builder = ObviTro.path("/v2/photos/" + editedPhoto?.id).with(AccountUtils.compactAccount()) as ObviTro
        val foursquareAlbum = editedPhoto.foursquareAlbum()
        val cityAlbum = editedPhoto.cityAlbum()
        val countryAlbum = editedPhoto.countryAlbum()
        // The description is sent as null when absent, while the country code and city fall back
        // to empty strings.
        builder.params["description"] = editedPhoto?.description?.let { toStringWrapper(it) }
        builder.params["cc"] = toStringWrapper(countryAlbum?.location?.countryCode ?: "")
        builder.params["city"] = toStringWrapper(cityAlbum?.name ?: "")

        // A venue whose category is in the unsupported set is sent as an empty venue id and an
        // empty name.
        if (!UVenue.UNSUPPORTED_BY_BACKEND.contains(foursquareAlbum?.location?.venueService?.category)) {
            builder.params["venueId"] = toStringWrapper(foursquareAlbum?.location?.venueService?.id ?: "")
            builder.params["venueServiceName"] = toStringWrapper(foursquareAlbum?.location?.venueService?.name ?: "")
        } else {
            builder.params["venueId"] = toStringWrapper("")
            builder.params["venueServiceName"] = toStringWrapper("")
        }

        // The value is "1" only when blacklisted is explicitly true; both null and false send "0".
        builder.param("blacklist", if (editedPhoto?.blacklisted == true) "1" else "0")

        builder.param("resetLocation", 1)
        // The result is taken from the "photo" JSON path, and onSuccess casts it to a JSONObject.
        return builder.jsonpath("photo").post()
    }

    /**
     * Holds the server's version of the photo, set in onSuccess and null before that.
     */
    private var remotePhoto: Photo? = null

    private fun toStringWrapper(string: String): RequestBuilder.StringWrapper {
        return RequestBuilder.StringWrapper(string)
    }
}
