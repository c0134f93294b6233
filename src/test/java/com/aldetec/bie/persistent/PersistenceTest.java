/*
 * Checks persistence rules against the database of a temporary home that setUp rebuilds before
 * every test. The rules covered are per-key OID counters, storing a user's passphrase and
 * activation on commit, role membership and removal, and profile lookup with unique names. The
 * expected counter values of 1 and the reuse of names such as "ann" or "Production" depend on that
 * per-test rebuild.
 */
package com.aldetec.bie.persistent;

import com.aldetec.bie.TemporaryHome;
import com.aldetec.bie.persistent.privileges.Role;
import com.aldetec.bie.persistent.privileges.User;

import java.sql.SQLException;

import junit.framework.TestCase;

/**
 * The persistence rules the installer and the server rest on, against a fresh home's database.
 */
public class PersistenceTest extends TestCase {

    /**
     * Runs before each test method, so every test starts from a newly created home and no state
     * carries over between tests.
     */
    protected void setUp() throws Exception {
        TemporaryHome.create(true);
    }

    public void testOIDsCountPerKeyFromOneAndShareControllersCounter() throws Exception {
        // Counters are kept per key. "Sample" yields 1 and then 2, and Controller.generateOID
        // continues the same counter at 3. "Other" starts again at 1.
        assertEquals(1, OIDGenerator.get("Sample"));
        assertEquals(2, OIDGenerator.get("Sample"));
        assertEquals(3, Controller.generateOID("Sample"));
        assertEquals(1, OIDGenerator.get("Other"));
    }

    public void testPassphraseAndActivationAreStoredByCommit() throws Exception {
        User u = User.create("ann", "secret");
        // A newly created user reads back as inactive. activate and setPassphrase change the
        // object, and the test reads them back by OID only after commitObject.
        assertFalse(User.findByName("ann").isActive());
        u.activate();
        u.setPassphrase("changed");
        u.commitObject();
        User found = User.findByOID(u.getOID());
        assertTrue(found.isActive());
        assertTrue(found.checkPassphrase("changed"));
        assertFalse(found.checkPassphrase("secret"));
        // A null passphrase is rejected with false rather than an exception.
        assertFalse(found.checkPassphrase(null));
        u.remove();
        try {
            // After remove, a lookup by name throws SQLException instead of returning null.
            User.findByName("ann");
            fail("removed user found");
        } catch (SQLException expected) {
        }
    }

    public void testRoleMembershipAndRemoval() throws Exception {
        User u = User.create("bob", "pw");
        Role role = Role.create("Team");
        role.addUser(u);
        // Adding the same user twice is accepted, and one removeUser below is enough to exclude
        // the user again.
        role.addUser(u);
        assertTrue(Role.findByOID(role.getOID()).isUserIncluded(u.getOID()));
        role.removeUser(u);
        assertFalse(role.isUserIncluded(u.getOID()));
        role.addUser(u);
        // Removing the role deletes it from findAll and also clears its membership, as the check
        // below shows.
        role.remove();
        assertEquals(0, Role.findAll().size());
        assertFalse(role.isUserIncluded(u.getOID()));
    }

    public void testProfileLookupByNameAndUniqueName() throws Exception {
        SystemProfile sp = SystemProfile.create("Production");
        sp.setMaxThreads(25);
        assertEquals(25, SystemProfile.findByName("Production").getMaxThreads());
        try {
            // Profile names are unique: a second create with the same name throws SQLException.
            SystemProfile.create("Production");
            fail("duplicate profile created");
        } catch (SQLException expected) {
        }
    }
}
