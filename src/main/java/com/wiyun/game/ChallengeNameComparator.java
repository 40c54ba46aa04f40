package com.wiyun.game;

import java.util.Comparator;

/**
 * Orders multipart text fields by name.
 */
class ChallengeNameComparator implements Comparator<ChallengeItem> {
    public int compare(ChallengeItem a, ChallengeItem b) {
        // Plain String order: case-sensitive, by UTF-16 code units.
        return a.getName().compareTo(b.getName());
    }
}
