package com.renberex.jialulu.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dh.platform.channel.esoul.db.DHSigninDBHelper;
import com.dh.platform.channel.esoul.entities.DHSigninInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LinkTest {

    private static DHSigninInfo info(String uid, long time) {
        DHSigninInfo info = new DHSigninInfo();
        info.setUid(uid);
        info.setUname("name-" + uid);
        info.setAccountview("view-" + uid);
        info.setTime(time);
        return info;
    }

    private static String uids(List<DHSigninInfo> list) {
        StringBuilder s = new StringBuilder();
        for (DHSigninInfo info : list) s.append(info.getUid()).append(' ');
        return s.toString().trim();
    }

    @Test
    public void savedSigninsKeepTheThreeNewestAccounts() {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        DHSigninDBHelper helper = DHSigninDBHelper.getIntance(ctx);
        for (int i = 1; i <= 4; i++) {
            assertTrue(helper.add(ctx, info("u" + i, 100 + i)));
        }
        assertEquals("u4 u3 u2", uids(helper.find(ctx)));
        assertNull(helper.findUserById(ctx, "u1"));

        // the same account signs in again: its row is replaced and moves to the front
        assertTrue(helper.add(ctx, info("u2", 200)));
        assertEquals("u2 u4 u3", uids(helper.find(ctx)));
        assertEquals("view-u3", helper.findUserById(ctx, "u3").getAccountview());

        assertTrue(helper.delete(ctx, "u4"));
        assertEquals("u2 u3", uids(helper.find(ctx)));
        assertTrue(helper.deleteAll(ctx));
        assertEquals(0, helper.find(ctx).size());
    }
}
