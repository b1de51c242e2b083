/*
 * Holds one user's id, email and password, fixed at construction and read back through getters;
 * nothing checks or changes them.
 */
package com.dordator.dineserve.data;

/**
 * A row of the user table. A null id lets the table assign one.
 */
public class User {
    private String id;
    private String email;
    private String password;

    public User(String id, String email, String password) {
        this.id = id;
        this.email = email;
        this.password = password;
    }

    public String getId() {
        return this.id;
    }

    public String getEmail() {
        return this.email;
    }

    public String getPassword() {
        return this.password;
    }
}
