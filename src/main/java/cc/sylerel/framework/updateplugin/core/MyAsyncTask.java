/*
 * Runs three hooks in order. onPrevious runs on the calling thread, onWorkThread runs on a new
 * thread started by each execute(), and onPost is posted to the main looper after the work
 * returns.
 */
package cc.sylerel.framework.updateplugin.core;

import android.os.Handler;
import android.os.Looper;

/**
 * onPrevious在调用线程执行，onWorkThread在新线程执行，onPost回到主线程
 */
public abstract class MyAsyncTask {

	public abstract void onPrevious();

	public abstract void onWorkThread();

	public abstract void onPost();

	public void execute() {
		onPrevious();
		new Thread() {
			@Override
			public void run() {
				// If this throws, the thread ends and onPost is never posted.
				onWorkThread();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						onPost();
					}
				});
			}
		}.start();
	}
}
