package app.landenor.syncrogest.entities;

import app.landenor.syncrogest.utils.common.JSONUtil;

import java.io.Serializable;

/**
 * Default data of a report e-mail: subject, body and the to/cc/ccn addresses, all read from the
 * same object.
 */
public class Email implements Serializable {

    private String email_subject;
    private String email_body;
    private EmailAddresses emailAddresses;

    public Email(JSONUtil jo) {
        this.email_subject = jo.optString("email_subject", null);
        this.email_body = jo.optString("email_body", null);
        this.emailAddresses = new EmailAddresses(jo);
    }

    public String getEmail_subject() {
        return email_subject;
    }

    public String getEmail_body() {
        return email_body;
    }

    public EmailAddresses getEmailAddresses() {
        return emailAddresses;
    }
}
