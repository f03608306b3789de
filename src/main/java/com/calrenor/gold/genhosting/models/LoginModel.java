/*
 * Keeps a user name, password and expiry date as strings, each settable after construction;
 * Serializable, so it can ride in an Intent or Bundle.
 */
package com.calrenor.gold.genhosting.models;

import java.io.Serializable;

public class LoginModel implements Serializable {
    private String user_name;
    private String password;
    /**
     * The expiry stays an unparsed string; callers comparing dates must parse it first.
     */
    private String exp_date;

    public LoginModel(String user_name, String password, String exp_date) {
        this.user_name = user_name;
        this.password = password;
        this.exp_date = exp_date;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getExp_date() {
        return exp_date;
    }

    public void setExp_date(String exp_date) {
        this.exp_date = exp_date;
    }
}
