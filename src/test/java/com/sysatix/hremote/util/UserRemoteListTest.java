/*
 * Builds UserRemoteList from Userremote rows and from a remote id with a type. Each remote's
 * toString is then searched for the code-database descriptor it resolved: did, codelib, protocol
 * and cinterval.
 */
package com.sysatix.hremote.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysatix.hremote.data.sql.SqlHelper;
import com.sysatix.hremote.data.sql.model.Userremote;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserRemoteListTest {
    /**
     * The descriptor that rid 1 resolves to, looked for in both tests.
     */
    private static final String TV = "did=1 codelib=remote_tv_17 protocol=upd6121g cinterval=50000";

    /**
     * Leaves _id unset so the database assigns it.
     */
    private static Userremote user(int rid, int rtype, int sort) {
        Userremote u = new Userremote();
        u.rid = rid;
        u.rtype = rtype;
        u.sort = sort;
        return u;
    }

    @Test
    public void userRemotesLoadFromTheCodeDatabase() {
        // The rows are inserted out of sort order. The list follows sort, so index 0 is rid 1
        // (sort 1) and index 1 is the rtype 1 row rid 10 (sort 2).
        SqlHelper.insertToDb(Arrays.asList(user(10, 1, 2), user(1, 0, 1)));

        UserRemoteList list = new UserRemoteList();

        assertEquals(2, list.getRemoteCount());
        assertTrue(list.getRemote(0).toString().contains(TV));
        // the group: its members in cposition order, the box first
        String group = list.getRemote(1).toString();
        int box = group.indexOf("did=3 codelib=remote_box_134 protocol=upd6121g cinterval=50000");
        assertTrue(box >= 0 && group.indexOf(TV) > box);
    }

    @Test
    public void knownRidLoadsItsOwnRemote() {
        String ac = "did=2 codelib=remote_ac_48 protocol=upd6121g cinterval=110000";
        // Builds the list from rid 3 and rtype 0 alone, with no Userremote rows inserted in this
        // test.
        UserRemoteList list = new UserRemoteList(3, 0);
        assertEquals(1, list.getRemoteCount());
        assertTrue(list.getRemote(0).toString().contains(ac));
    }
}
