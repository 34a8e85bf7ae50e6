/*
 * Abstract fragment base that makes each subclass implement onLoad().
 */
package app.landenor.syncrogest.fragments;

public abstract class PageFragment extends GenericFragment
{
	public abstract void onLoad();
}
