/*
 * A plain value type for one forum post, written and read whole through the database. Values are
 * set only through the full constructor and read through the getters.
 */
package com.jalrazo.gerrix.spika;

import java.util.Date;

/**
 * A forum post as it is stored under "forum" in the database.
 */
public class Post {
    private String nick;
    private String message;
    private Date date;
    /**
     * The author's account uid. The forum tests show the edit image only on rows whose uid matches
     * the signed-in user.
     */
    private String uid;
    /**
     * The database key the post is stored under, which is taken from push() before the write.
     */
    private String pushKey;
    private String token;

    // Needed by the database to map a stored post back to this class.
    public Post() {
    }

    public Post(String nick, String message, Date date, String uid, String pushKey, String token) {
        this.nick = nick;
        this.message = message;
        this.date = date;
        this.uid = uid;
        this.pushKey = pushKey;
        this.token = token;
    }

    public String getNick() {
        return nick;
    }

    public String getMessage() {
        return message;
    }

    public Date getDate() {
        return date;
    }

    public String getUid() {
        return uid;
    }

    public String getPushKey() {
        return pushKey;
    }

    public String getToken() {
        return token;
    }
}
