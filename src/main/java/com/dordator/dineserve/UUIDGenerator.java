package com.dordator.dineserve;

import java.util.UUID;

/**
 * Produces random type 4 UUIDs as 36-character hyphenated strings.
 */
public class UUIDGenerator {

    /** Returns a new random UUID as a string */
    public static String generateUUIDString() {
        UUID uuid = UUID.randomUUID();
        String randomUUIDString = uuid.toString();

        return randomUUIDString;
    }

}
