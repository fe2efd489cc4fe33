package com.dt.ecnup.handmark.pulltorefresh.library.internal;

import android.view.View;

/**
 * This is a simple Interface to denote the setEmptyView method.
 *
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Public form, as a list view exposes it to callers.
	 */
	public void setEmptyView(View emptyView);

	/**
	 * Lets the wrapper set the empty view on the wrapped view directly.
	 */
	public void setEmptyViewInternal(View emptyView);

}
