package com.ralsarex.mobile72.gs.data.model;

/**
 * Reply of the API calls that return BBS; no field of it is read by the app.
 */
public class BBS {
}
