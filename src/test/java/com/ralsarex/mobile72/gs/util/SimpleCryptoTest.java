package com.ralsarex.mobile72.gs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SimpleCryptoTest {

	@Test
	public void encryptThenDecryptGivesTheLoginBack() throws Exception {
		String password = "pass word 密码 123";
		String encrypted = SimpleCrypto.encrypt(password);
		assertFalse(encrypted.contains("pass"));
		assertTrue(encrypted.matches("([0-9A-F]{32})+"));
		assertEquals(encrypted, SimpleCrypto.encrypt(password));
		assertEquals(password, SimpleCrypto.decrypt(encrypted));
		assertEquals("", SimpleCrypto.decrypt(SimpleCrypto.encrypt("")));
	}
}
