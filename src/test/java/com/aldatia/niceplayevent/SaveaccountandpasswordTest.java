package com.aldatia.niceplayevent;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContextWrapper;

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

    @Test
    public void userUidIsKeptWhenTheDeviceRefusesItsSettingsWrite() {
        // an app without WRITE_SETTINGS: the device refuses the write to its system settings
        ContextWrapper app = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public ContentResolver getContentResolver() {
                throw new SecurityException("WRITE_SETTINGS not granted");
            }
        };
        Saveaccountandpassword.saveUserUid("20001", app);
        assertEquals("20001", Saveaccountandpassword.getUserUid(RuntimeEnvironment.getApplication()));
    }
}
