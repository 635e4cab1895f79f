package com.ralsarex.mobile72.gs.im.engine;

/**
 * An ImEntity is a person or chat that have an associated screen name.
 *
 */
public abstract class ImEntity {
	/**
	 * The address identifies the entity, and address equality rests on the id alone.
	 */
	public abstract Address getAddress();

}
