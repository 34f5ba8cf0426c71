/*
 * Picks the result array for one search category by passing the path "<type>.items" (for example
 * "albums.items") to PathDeclutter. On every call it also posts both totals from the response as a
 * TotalsEvent on the app's global bus before choosing what to return.
 */
package com.obvitro.sdk;

import com.cybetor.obvitro.plus.App;
import com.obvitro.mjolnir.PathDeclutter;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchDeclutter extends PathDeclutter
{
    public static final String TYPE_USER = "users";
    public static final String TYPE_ALBUM = "albums";

    String type;
    int totalUsers;
    int totalAlbums;

    public SearchDeclutter(String type)
    {
        super(type + ".items");
        this.type = type;
    }

    @Override
    public JSONArray jsonArray(JSONObject json)
    {
        totalAlbums = json.optInt("totalAlbums", -1);
        totalUsers = json.optInt("totalUsers", -1);

        App.the().getGlobalBus().post(new TotalsEvent(totalUsers, totalAlbums));

        if(TYPE_ALBUM.equals(type))
        {
            // Only an explicit 0 skips the parent lookup; a missing total reads as -1 and still
            // delegates.
            if(totalAlbums == 0)
                return new JSONArray();

            return super.jsonArray(json);
        }
        else
        {
            // type equals TYPE_USER or something else
            if(totalUsers == 0)
                return new JSONArray();

            return super.jsonArray(json);
        }
    }

    public static class TotalsEvent
    {
        public final int totalUsers;
        public final int totalAlbums;

        public TotalsEvent(int totalUsers, int totalAlbums)
        {
            this.totalUsers = totalUsers;
            this.totalAlbums = totalAlbums;
        }
    }
}
