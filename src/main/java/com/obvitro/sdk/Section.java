/*
 * Pairs a string id with an Android string resource ID, both set by the constructor.
 */
package com.obvitro.sdk;

import androidx.annotation.StringRes;

import java.io.Serializable;

public final class Section implements Serializable
{
   public String id;
   @StringRes
   public int resID;

   public Section(String id, @StringRes int resID)
   {
      this.id = id;
      this.resID = resID;
   }
}
