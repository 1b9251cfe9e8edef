package com.yunos.seller;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// a class of its own: SellerAuthority keeps the first CryptService it finds for the JVM's life
@RunWith(RobolectricTestRunner.class)
public class NoCryptServiceTest {

    @Test
    public void phoneWithoutCryptServiceIsNormalPhone() {
        assertEquals(SellerAuthority.NORMAL_PHONE, new SellerAuthority(RuntimeEnvironment.getApplication()).getSystemType());
    }
}
