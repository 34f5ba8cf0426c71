/*
 * Creates a venue by posting its name and optional coordinates to /v2/venues with the compact
 * account. The Venue constructor copies the name and the coordinates as strings, and request reads
 * those fields when the call is built.
 */
package com.cybetor.obvitro.plus.tasks;

import com.cybetor.obvitro.plus.AccountUtils;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.ObvitroApiV2;
import com.obvitro.sdk.Venue;
import com.obvitro.util.Powder;

import java.util.HashMap;

public class AddVenueTask extends ObviTroTask {

    @Powder public String venueName;
    @Powder public String lat;
    @Powder public String lon;
    @Powder public String cc;

    public AddVenueTask() {
        super();
    }

    public AddVenueTask(Venue newVenue) {
        super();
        this.venueName = newVenue.name;
        // When the venue has no location, both coordinates stay null and are passed as null to
        // cityCountry and to the location parameters.
        this.lat = newVenue.noLocation?null:String.valueOf(newVenue.newLat);
        this.lon = newVenue.noLocation?null:String.valueOf(newVenue.newLon);
    }

    @Override
    protected RequestBuilder request() {
        HashMap<String, String> tempPlaceIfLocSet = ObvitroApiV2.cityCountry(lat, lon);
        // The jsonpath "venue" selects that key of the response.
        return ObviTro.path("/v2/venues")
                .with(AccountUtils.compactAccount())
                .param("service", "obvitro")
                .param("name", venueName)
                .param("location[lat]", lat).param("location[lng]", lon)
                .params(tempPlaceIfLocSet)
                .jsonpath("venue")
                .post();
    }
}
