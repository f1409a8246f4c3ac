package com.aldatia.niceplayevent;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SaveaccountandpasswordTest {

    @Test
    public void userUidIsZeroWhenNoneStored() {
        assertEquals("0", Saveaccountandpassword.getUserUid(RuntimeEnvironment.getApplication()));
    }
}
