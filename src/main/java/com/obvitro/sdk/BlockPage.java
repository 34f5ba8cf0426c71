/*
 * Turns a page's top-level "items" array into a list of BlockItem objects, built through
 * BlockItem.fromJSON.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class BlockPage implements Serializable {
  private static final long serialVersionUID = 6051805245575004609L;

  public ArrayList<BlockItem> items;

  public BlockPage() {
  }

  public BlockPage(JSONObject json) {
    this.items = new ArrayList<BlockItem>();

    if (json.has("items")) {
      // One try covers the whole loop, so a non-object element ends parsing there: [obj, obj, 5,
      // obj] keeps only the first two items.
      try{
        for (int i = 0; i < (json.getJSONArray("items").length()); i++) {
          items.add(BlockItem.fromJSON(json.getJSONArray("items").getJSONObject(i)));
        }
      }catch (Throwable t){
        t.printStackTrace();
      }
    }
  }

  public static BlockPage fromJSON(JSONObject json) {
    return new BlockPage(json);
  }
}
