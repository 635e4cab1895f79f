/*
 * Adds a click listener to BaseActivity that does nothing, so subclasses can override it.
 */
package com.ralsarex.mobile72.gs.activity.base;

import android.view.View;

public class BaseCustomerTitleActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onClick(View v) {

    }

}
