package com.norvimex.fwk.security;

import java.io.Serializable;
import java.util.Date;

/**
 * A password a user had before, kept (hashed, with its salt) so that it is not used again.
 */
public class OldPassword implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;

    /** Hashed password. */
    private String password;

    private String passwordSalt;

    /** When the password was replaced. */
    private Date date;

    private User user;

    public Integer getId() {
        return id;
    }

    public void setId(Integer _id) {
        this.id = _id;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String _password) {
        this.password = _password;
    }

    public String getPasswordSalt() {
        return passwordSalt;
    }

    public void setPasswordSalt(String _passwordSalt) {
        this.passwordSalt = _passwordSalt;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date _date) {
        this.date = _date;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User _user) {
        this.user = _user;
    }
}
