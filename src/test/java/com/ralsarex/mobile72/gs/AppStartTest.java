package com.ralsarex.mobile72.gs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.ralsarex.mobile72.gs.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends StartApp.StandInTest {

	@Test
	public void freshInstallReachesLoginWithItsFields() throws Exception {
		Activity reached = StartApp.launch(3);
		assertEquals(LoginActivity.class, reached.getClass());
		assertNotNull(reached.findViewById(R.id.input_username));
		assertNotNull(reached.findViewById(R.id.input_password));
	}
}
