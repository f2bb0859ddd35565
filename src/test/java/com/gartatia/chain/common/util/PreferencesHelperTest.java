package com.gartatia.chain.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesHelperTest {
    @Test
    public void storedStringReadsBackAndMissingKeyIsEmpty() {
        PreferencesHelper helper = new PreferencesHelper(RuntimeEnvironment.getApplication());
        helper.putString2("k", "v");
        assertEquals("v", helper.getString("k"));
        assertEquals("", helper.getString("missing"));
    }

    @Test(expected = NullPointerException.class)
    public void nullValueThrows() {
        new PreferencesHelper(RuntimeEnvironment.getApplication()).putString2("k", null);
    }
}
