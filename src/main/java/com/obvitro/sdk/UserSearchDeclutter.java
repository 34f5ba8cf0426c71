/*
 * Specializes the superclass by supplying the fixed string "users" to its constructor.
 */
package com.obvitro.sdk;

public class UserSearchDeclutter extends SearchDeclutter
{
    public UserSearchDeclutter()
    {
        super("users");
    }

}
