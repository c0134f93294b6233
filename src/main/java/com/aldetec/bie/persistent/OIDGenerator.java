package com.aldetec.bie.persistent;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Hands out the next id per key from table Incrementer, by Controller's rule.
 */
public class OIDGenerator {

    /**
     * A key with no row yields 1. A Controller opened here for the calling thread is released
     * again, since callers never release it.
     */
    public static int get(String key) throws SQLException, IOException {
        // Controller's per-thread table is a plain map: the lookups, the id and the release are
        // made under the lock generateOID takes.
        synchronized (Controller.class) {
            boolean opened = !Controller.hasInstance();
            try {
                return Controller.generateOID(key);
            } finally {
                if (opened) Controller.getInstance().release();
            }
        }
    }
}
