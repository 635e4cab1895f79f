/*
 * Callbacks a GeneraTask makes on its listener around execution.
 */
package com.ralsarex.mobile72.gs.task;

public interface TaskListener<T> {

    void onPreExecute(GeneraTask<T> task);

    void onPostExecute(GeneraTask<T> task, T t);

    void onCancelled(GeneraTask<T> task);
}
