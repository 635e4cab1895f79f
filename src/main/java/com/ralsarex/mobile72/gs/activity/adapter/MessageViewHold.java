/*
 * Caches an smsitem row's name, content and time views for reuse.
 */
package com.ralsarex.mobile72.gs.activity.adapter;

import android.widget.TextView;

public class MessageViewHold {
    TextView name;
    TextView content;
    TextView time;
    
}
