/*
 * Linear lookups by id in two static lists set elsewhere; each returns the first element whose
 * getId() equals the given id, or null when the list is null or has no match.
 */
package com.wiyun.game;

import com.wiyun.game.model.json.Player;
import com.wiyun.game.model.User;

import java.util.List;

final class ModelLookup {
	static List users;
	static List players;

    static User findUser(String uid) {
    	if (users != null) {
	    	for (Object o : users) {
	    		if (((User)o).getId().equals(uid)) {
	    			return (User) o;
	    		}
	    	}
    	}
    	return null;
    }

    static Player findPlayer(String puid) {
    	if (players != null) {
	    	for (Object o : players) {
	    		if (((Player)o).getId().equals(puid)) {
	    			return (Player) o;
	    		}
	    	}
    	}
    	return null;
    }
}
