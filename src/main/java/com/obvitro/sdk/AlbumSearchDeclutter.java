/*
 * A SearchDeclutter built with the fixed argument "albums".
 */
package com.obvitro.sdk;

public class AlbumSearchDeclutter extends SearchDeclutter {

    public AlbumSearchDeclutter() {
        super("albums");
    }
}
