package com.ixretia.wasp.management.console.web.data;

/**
 * The identities page's data: the listed identity ids and the search filter they match.
 */
public class UserListData {

    /**
     * Public field with no accessors, unlike users.
     */
    public String searchFilter;

    private String[] users;

    public String[] getUsers() {
        return users;
    }

    public void setUsers(String[] users) {
        this.users = users;
    }
}
