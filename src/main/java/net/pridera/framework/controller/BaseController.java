/*
 * Runs work off the main thread and delivers its outcome back on the main thread. doAsyncTask
 * wraps the work in a Task, records it in mTasks and submits it to a pool shared by every
 * controller. When the work ends, the Task posts a message to the main looper. That message drops
 * the Task from mTasks and calls onException or onPostExecute unless the task was cancelled.
 * cancel(key) and cancelAllTasks() mark tasks cancelled and drop them at once.
 */
package net.pridera.framework.controller;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.pridera.framework.exception.IException;
import net.pridera.framework.exception.NetworkException;
import net.pridera.framework.util.Loger;

/**
 * Runs each request off the main thread and hands its result or exception to the view callback
 * on the main thread. A cancelled task delivers nothing.
 */
public class BaseController {

	/**
	 * Static, so every controller instance shares one cached pool that makes threads as needed and
	 * reuses idle ones.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	/**
	 * Bound to the main looper, so callbacks run on the UI thread whichever thread finished the
	 * work.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<Task<?>> mTasks = new ArrayList<Task<?>>();

	public interface UpdateViewAsyncCallback<T> {
		public void onPostExecute(T result);

		public void onException(IException ie);
	}

	public static abstract class CommonUpdateViewAsyncCallback<T> implements UpdateViewAsyncCallback<T> {
	}

	public interface DoAsyncTaskCallback<P, T> {
		@SuppressWarnings("unchecked")
		public T doAsyncTask(P... params) throws IException;
	}

	private class Task<T> implements Runnable {
		final int key;
		final UpdateViewAsyncCallback<T> callback;
		final DoAsyncTaskCallback<String, T> work;
		final String[] params;
		/**
		 * Volatile, so a flag set by cancel() on one thread is seen by the posted delivery on the
		 * main thread.
		 */
		volatile boolean cancelled = false;
		Future<?> future;

		Task(int key, UpdateViewAsyncCallback<T> callback, DoAsyncTaskCallback<String, T> work, String[] params) {
			this.key = key;
			this.callback = callback;
			this.work = work;
			this.params = params;
		}

		@Override
		public void run() {
			T result = null;
			IException error = null;
			try {
				result = work.doAsyncTask(params);
			} catch (IException e) {
				error = e;
			} catch (RuntimeException e) {
				Loger.e("task " + key + " failed: " + e);
				error = new NetworkException(e);
			}
			final T fResult = result;
			final IException fError = error;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					synchronized (mTasks) {
						mTasks.remove(Task.this);
					}
					// Checking the flag on the main thread, after the work is done, is what
					// silences a cancelled task. future.cancel(false) does not stop work that has
					// already started.
					if (cancelled || callback == null) {
						return;
					}
					if (fError != null) {
						callback.onException(fError);
					} else {
						callback.onPostExecute(fResult);
					}
				}
			});
		}
	}

	protected <T> void doAsyncTask(int key, UpdateViewAsyncCallback<T> callback,
			DoAsyncTaskCallback<String, T> work, String... params) {
		Task<T> task = new Task<T>(key, callback, work, params);
		synchronized (mTasks) {
			mTasks.add(task);
		}
		// The future is only assigned after the task is listed, so the task can be found by key
		// before the pool has started it.
		task.future = EXECUTOR.submit(task);
	}

	public void cancel(int key) {
		synchronized (mTasks) {
			for (Iterator<Task<?>> it = mTasks.iterator(); it.hasNext();) {
				Task<?> task = it.next();
				if (task.key == key) {
					task.cancelled = true;
					// The argument false leaves a running thread uninterrupted; a task still
					// queued in the pool never starts.
					task.future.cancel(false);
					it.remove();
				}
			}
		}
	}

	public void cancelAllTasks() {
		synchronized (mTasks) {
			for (Task<?> task : mTasks) {
				task.cancelled = true;
				task.future.cancel(false);
			}
			mTasks.clear();
		}
	}
}
