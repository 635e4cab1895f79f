/*
 * An empty base that makes the reply beans Serializable, so they can be passed and stored as
 * objects.
 */
package com.telnenix.api.school.android.common;

import java.io.Serializable;

/**
 * Base of the beans that the platform's replies are read into by Gson.
 */
public class ResponseBean implements Serializable {
	private static final long serialVersionUID = 1L;
}
