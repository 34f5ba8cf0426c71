/*
 * Builds the JSON describing an upload, adding vision data for the uploaded image when the local
 * index has analyzed it. toJSON looks up the Image whose path equals the spec's original filename.
 * Only if that image is indexed does it attach a vision object with the suggestion flag, the
 * aesthetic score, every concept and misconcept with its confidence, and the versions of the score
 * and keyword lists.
 */
package com.obvitro.util;

import com.obvitro.indexer.Roll;
import com.obvitro.indexer.model.Concept;
import com.obvitro.indexer.model.Image;
import com.obvitro.sdk.UploadSpec;

import io.realm.Realm;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisionUploadTracking {

    public static final String KEYWORDS_VERSION = "v3";
    public static final String AESTHETICS_VERSION = "v1.2";

    public static JSONObject toJSON(UploadSpec uploadSpec, boolean accepted) {
        JSONObject json = uploadSpec.toJSON();

        Realm realm = null;
        try {
            realm = Roll.get();
            Image image = realm.where(Image.class).equalTo("path", uploadSpec.originalFilename).findFirst();

            if(image != null && image.isIndexed()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("suggested", accepted);
                jsonObject.put("aestheticScore", image.getAestheticScore());

                ArrayList<Concept> concepts = new ArrayList<>(image.getConcepts());
                // Concepts come first, then misconcepts, in one array with no field telling them
                // apart.
                concepts.addAll(image.getMisconcepts());
                JSONArray array = new JSONArray();
                for(Concept concept : concepts) {
                    JSONObject conceptJson = new JSONObject();
                    conceptJson.put("text", concept.getTag().getText());
                    conceptJson.put("confidence", concept.getConfidence());
                    array.put(conceptJson);
                }
                jsonObject.put("concepts", array);
                // report list versions
                jsonObject.put("aestheticsVersion", AESTHETICS_VERSION);
                jsonObject.put("keywordsVersion", KEYWORDS_VERSION);

                // Attached last, so an exception while building the vision data leaves the upload
                // JSON without a partial vision object.
                json.put("vision", jsonObject);
            }
        } catch (Throwable t) {
            // failures are ignored, the plain upload JSON is returned
        } finally {
            if(realm != null) realm.close();
        }

        return json;
    }
}
