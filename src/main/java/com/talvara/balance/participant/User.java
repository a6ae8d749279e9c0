/*
 * Minimal user record; the two-argument constructor stores its name argument as the id, along with
 * a creation date.
 */
package com.talvara.balance.participant;

import java.util.Date;

public class User {

    public String id;
    public Date creationDate;

    public User(String id) {
        this.id = id;
    }

    public User(String name, Date creationDate) {
        this.id = name;
        this.creationDate = creationDate;
    }
}
