/*
 * Maps the commonuser table with only the inherited _id column.
 */
package com.ralsarex.mobile72.gs.data.model;

import com.tgb.lk.ahibernate.annotation.Table;

@Table(name = "commonuser")
public class CommonUser extends Base {
}
