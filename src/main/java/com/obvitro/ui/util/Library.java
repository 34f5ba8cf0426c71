/*
 * Holds one third-party library's coordinates and license details, filled from a JSON object by
 * fromJSON. Each field is read in its own try block, so a missing or mistyped entry leaves just
 * that field null.
 */
package com.obvitro.ui.util;

import java.io.Serializable;

import org.json.JSONObject;

public class Library implements Serializable {

    public String id;

    /**
     * Read from the nested "artifactId" object, as are group and version.
     */
    public String name; // artifact id name
    public String group; // GAV group
    public String version;

    public String copyrightStatement;
    public String copyrightHolder;

    public String libraryName;
    public String license;
    public String normalizedLicense;

    public String notice;
    public String year;

    public String url;

    /**
     * Never throws for a non-null object; every read failure is swallowed and the library is
     * returned with whatever fields were found.
     */
    public static Library fromJSON(JSONObject jsonObject){
        Library library = new Library();
        try{ library.group = jsonObject.getJSONObject("artifactId").getString("group");}catch (Exception e){}
        try{ library.name = jsonObject.getJSONObject("artifactId").getString("name");}catch (Exception e){}
        try{ library.version = jsonObject.getJSONObject("artifactId").getString("version");}catch (Exception e){}

        try{ library.copyrightHolder = jsonObject.getString("copyrightHolder");}catch (Exception e){}
        try{ library.copyrightStatement = jsonObject.getString("copyrightStatement");}catch (Exception e){}

        try{ library.libraryName = jsonObject.getString("libraryName");}catch (Exception e){}
        try{ library.license = jsonObject.getString("license");}catch (Exception e){}
        try{ library.normalizedLicense = jsonObject.getString("normalizedLicense");}catch (Exception e){}

        try{ library.notice = jsonObject.getString("notice");}catch (Exception e){}
        try{ library.year = jsonObject.getString("year");}catch (Exception e){}

        try{ library.url = jsonObject.getString("url");}catch (Exception e){}

        // Hashes group, name and version joined together, with null fields joined as "null", so
        // group "g", name "n" and no version hash "gnnull". Math.abs leaves Integer.MIN_VALUE
        // negative, so the id can begin with a minus sign.
        try{ library.id = String.valueOf(Math.abs((library.group+library.name+library.version).hashCode()));}catch (Exception e){}

        return library;
    }
}
