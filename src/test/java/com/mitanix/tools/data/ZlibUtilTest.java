package com.mitanix.tools.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class ZlibUtilTest {

    @Test(timeout = 10000)
    public void decompressEndsOnEmptyOrCutOffData() {
        byte[] packed = ZlibUtil.compress("hello hello hello".getBytes());
        assertEquals("hello hello hello", new String(ZlibUtil.decompress(packed)));
        // data that can't be inflated comes back as it is, as with bad data
        byte[] cut = Arrays.copyOf(packed, packed.length / 2);
        assertArrayEquals(cut, ZlibUtil.decompress(cut));
        assertArrayEquals(new byte[0], ZlibUtil.decompress(new byte[0]));
    }
}
