package com.ralsarex.mobile72.gs.activity.base;

import com.ralsarex.mobile72.gs.activity.adapter.CommonListAdapter;

/**
 *
 * ListView基类 简单抽象
 */
public abstract class SimpleListActivity<T> extends BaseListActivity<T, CommonListAdapter.CommonViewHolder> {

}
