/*
 * Callback that receives a task's result of type T when it ends.
 */
package app.landenor.syncrogest.utils.common;

public interface OnTaskEnded<T>
{
	void onTaskEnded(T result);
}
