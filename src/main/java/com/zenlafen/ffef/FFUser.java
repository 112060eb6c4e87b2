/*
 * Mutable user record whose profile fields are plain getter/setter pairs. The ZenlaFen handle is
 * held apart from them and is set only through a constructor or setFF.
 */
package com.zenlafen.ffef;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * A backend user. Apps extend it with their own fields.
 */
public class FFUser {
    private ZenlaFen ff;
    private String guid;
    private String userName;
    private String firstName;
    private String lastName;
    private String email;

    public FFUser() {
    }

    public FFUser(ZenlaFen ff) {
        this.ff = ff;
    }

    @JsonIgnore
    public void setFF(ZenlaFen ff) {
        this.ff = ff;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String toString() {
        // Shows guid and userName only, so names and email stay out of logs.
        return "FFUser{guid='" + guid + "', userName='" + userName + "'}";
    }
}
