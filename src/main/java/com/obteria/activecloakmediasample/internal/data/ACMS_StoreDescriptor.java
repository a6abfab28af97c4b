/*
 * An immutable value holding three strings as given; the getters return them unchanged.
 */
package com.obteria.activecloakmediasample.internal.data;

/**
 * A content store of the configuration file: its login, password and root url.
 */
public class ACMS_StoreDescriptor {

    private final String login;
    private final String password;
    private final String rootUrl;

    /**
     * Three String arguments, login, password and rootUrl, must come in that order, which the
     * compiler can't check.
     */
    public ACMS_StoreDescriptor(String login, String password, String rootUrl) {
        this.login = login;
        this.password = password;
        this.rootUrl = rootUrl;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public String getRootUrl() {
        return rootUrl;
    }
}
