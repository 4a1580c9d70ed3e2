package com.ixdarex.bdapp.models;

/**
 * A user under users/{uid}. active must be true to log in; status true means the account is blocked.
 */
public class UserModel {

    public String name, phone, email, password, pin, uid, photo, token;
    /**
     * Lowered on the server by DB.order's increment. A missing key reads as 0.
     */
    public int balance;
    /**
     * A missing key reads as false, so such a record is inactive and not blocked.
     */
    public boolean active, status;

    public UserModel() {
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getPin() {
        return pin;
    }

    public String getUid() {
        return uid;
    }

    public String getPhoto() {
        return photo;
    }

    public String getToken() {
        return token;
    }

    public int getBalance() {
        return balance;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isStatus() {
        return status;
    }
}
