/*
 * Holds one block's texts, call-to-action labels, appearance, content entries and dismissal flags,
 * filled key by key from a JSON object. The constructor reads each key in its own try block, so a
 * failure on one key leaves only that field at its Java default while the others still load.
 * Missing or JSON-null string keys become "", and missing boolean keys become false. fromJSONArray
 * runs each array element through fromJSON, and nested content entries go through
 * BlockContent.fromJSON.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlockItem implements Serializable {

  private static final long serialVersionUID = 6031803245559006609L;
  public String title;
  public String description;
  public String cta;
  public String ctaTitle;
  public String ctaSuccessTitle;
  public String info;
  public String infoTitle;
  public String appearance;
  public String id;
  public String type;
  public List<BlockContent> items;
  public boolean dismissible;
  public String dismissScope;
  public boolean hideOnTap;

  /**
    * Empty constructor <br>
    * 
    * Make empty object
    */
   public BlockItem() {
   }

   /**
    * Deserialize {@link BlockItem}
    * 
    * @param json
    */
   public BlockItem(JSONObject json) {
        // Each key gets a separate try that catches Throwable, so even an Error on one field
        // leaves that field unset and parsing goes on with the next key.
        try{
            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // gives "" rather than null. A non-string value such as a number comes back in its
            // text form.
            this.title = json.isNull("title") ? "" : json.optString("title", "");
        }catch (Throwable t){};

        try{
            this.description = json.isNull("description") ? "" : json.optString("description", "");
        }catch (Throwable t){};

        try{
            this.cta = json.isNull("cta") ? "" : json.optString("cta", "");
        }catch (Throwable t){};

        try{
            this.ctaTitle = json.isNull("ctaTitle") ? "" : json.optString("ctaTitle", "");
        }catch (Throwable t){};

        try{
            this.ctaSuccessTitle = json.isNull("ctaSuccessTitle") ? "" : json.optString("ctaSuccessTitle", "");
        }catch (Throwable t){};

        try{
            this.info = json.isNull("info") ? "" : json.optString("info", "");
        }catch (Throwable t){};

        try{
            this.infoTitle = json.isNull("infoTitle") ? "" : json.optString("infoTitle", "");
        }catch (Throwable t){};

        try{
            this.appearance = json.isNull("appearance") ? "" : json.optString("appearance", "");
        }catch (Throwable t){};

        try{
            this.id = json.isNull("id") ? "" : json.optString("id", "");
        }catch (Throwable t){};

        try{
            this.type = json.isNull("type") ? "" : json.optString("type", "");
        }catch (Throwable t){};

        try{
            // A missing or null "items" key passes null to BlockContent.fromJSON, and that method
            // decides what this field then holds.
            this.items = BlockContent.fromJSON(json.isNull("items") ? null : json.optJSONArray("items"));
        }catch (Throwable t){};

        try{
            // A missing or JSON-null key gives false.
            this.dismissible = json.isNull("dismissible") ? false : json.optBoolean("dismissible", false);
        }catch (Throwable t){};

        try{
            this.dismissScope = json.isNull("dismissScope") ? "" : json.optString("dismissScope", "");
        }catch (Throwable t){};

        try{
            this.hideOnTap = json.isNull("hideOnTap") ? false : json.optBoolean("hideOnTap", false);
        }catch (Throwable t){};

    }

    /**
     * Deserialize {@link BlockItem}
     * 
     * @return {@link BlockItem}
     */
    public static BlockItem fromJSON(JSONObject json) {
        return new BlockItem(json);
    }

    /**
     * Deserialize {@link BlockItem}
     * 
     * @return {@link ArrayList<BlockItem>}
     */
    public static ArrayList<BlockItem> fromJSONArray(JSONArray json) {
        // json must not be null: length() is called outside any try, so a null array throws before
        // the loop starts.
        ArrayList<BlockItem> d = new ArrayList<BlockItem>();
        for (int i = 0; i < json.length(); i++) {
            try {
                // An element that is not an object makes getJSONObject throw; the stack trace is
                // printed and only that element is skipped, so [obj, 5, obj] yields two items.
                d.add(BlockItem.fromJSON(json.getJSONObject(i)));
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return d;
    }

}
