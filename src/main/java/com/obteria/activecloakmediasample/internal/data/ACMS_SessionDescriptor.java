/*
 * An immutable value: every field is set once through the constructor and never changed. The
 * getters return the stored strings as given, null included.
 */
package com.obteria.activecloakmediasample.internal.data;

/**
 * The session settings of the configuration file: where and as whom a session is created, the
 * session id and ticket it got, and the session xml file.
 */
public class ACMS_SessionDescriptor {

    private final String url;
    private final String crmId;
    private final String userId;
    private final String manUserId;
    private final String manPassword;
    private final String sessionId;
    private final String ticket;
    private final String xmlFile;

    /**
     * Eight String arguments in a fixed order that the compiler can't check: url, crmId, userId,
     * manUserId, manPassword, sessionId, ticket, then xmlFile.
     */
    public ACMS_SessionDescriptor(String url, String crmId, String userId, String manUserId, String manPassword,
                                  String sessionId, String ticket, String xmlFile) {
        this.url = url;
        this.crmId = crmId;
        this.userId = userId;
        this.manUserId = manUserId;
        this.manPassword = manPassword;
        this.sessionId = sessionId;
        this.ticket = ticket;
        this.xmlFile = xmlFile;
    }

    public String getUrl() {
        return url;
    }

    public String getCrmId() {
        return crmId;
    }

    public String getUserId() {
        return userId;
    }

    public String getManUserId() {
        return manUserId;
    }

    public String getManPassword() {
        return manPassword;
    }

    public String getXmlFile() {
        return xmlFile;
    }
}
