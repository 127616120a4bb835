/*
 * Checks that AES.jiemi turns the output of AES.jiami back into the same Chinese text.
 */
package com.obravik.sign.tool;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AESTest {

    @Test
    public void chineseTextComesBackAsItWent() {
        assertEquals("甲方：张三", AES.jiemi(AES.jiami("甲方：张三")));
    }
}
