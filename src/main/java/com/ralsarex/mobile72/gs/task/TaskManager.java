/*
 * Observable that GeneraTasks join through addTask; cancleAll notifies every observer to cancel
 * running tasks.
 */
package com.ralsarex.mobile72.gs.task;

import java.util.Observable;

public class TaskManager extends Observable {
	
	public static final int CANCLE_ALL = 0;

    public void cancleAll() {
    	setChanged();
    	notifyObservers(CANCLE_ALL);
    }

    public void addTask(GeneraTask task) {
        this.addObserver(task);
    }
    
}
