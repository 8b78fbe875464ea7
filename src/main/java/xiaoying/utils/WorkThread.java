package xiaoying.utils;

import android.os.Process;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs queued task items one at a time, in the order added, through its callback. Interrupting
 * the thread ends its loop.
 */
public class WorkThread extends Thread {
	/**
	 * Event sent to onEvent for an item whose onClearTask threw.
	 */
	public static final int EVENT_TASK_FAILED = -5;

	public interface WorkThreadCB {
		void onClearTask(WorkThreadTaskItem taskItem) throws Exception;

		void onEvent(int nEventID, int wParam, int lParam, WorkThreadTaskItem obj) throws Exception;
	}

	private static final String TAG = "WorkThread";

	private final WorkThreadCB mCB;
	private final LinkedBlockingQueue<WorkThreadTaskItem> mTaskQueue = new LinkedBlockingQueue<WorkThreadTaskItem>();
	private int mOSThreadPriority = Process.THREAD_PRIORITY_DEFAULT;
	/**
	 * The idle mode asked for. With no task queued the thread always waits for the next one
	 * without spinning: mode 1, the one the engine sets.
	 */
	private int mIdleMode = 1;

	public WorkThread(WorkThreadCB cb, String strName)
	{
		super(strName);
		mCB = cb;
	}

	public void setOSThreadPriority(int nPriority)
	{
		mOSThreadPriority = nPriority;
	}

	public void setIdleMode(int nMode)
	{
		mIdleMode = nMode;
	}

	/**
	 * Queues the item and returns at once.
	 */
	public void addTask(String strTag, WorkThreadTaskItem item)
	{
		item.strTag = strTag;
		mTaskQueue.add(item);
	}

	@Override
	public void run()
	{
		Process.setThreadPriority(mOSThreadPriority);
		LogUtils.d(TAG, getName() + " runs, idle mode " + mIdleMode);
		while (!isInterrupted())
		{
			WorkThreadTaskItem item;
			try
			{
				item = mTaskQueue.take();
			}
			catch (InterruptedException e)
			{
				break;
			}

			try
			{
				mCB.onClearTask(item);
			}
			catch (Exception e)
			{
				LogUtils.e(TAG, getName() + " task " + item.strTag + " failed: " + e);
				try
				{
					mCB.onEvent(EVENT_TASK_FAILED, 0, 0, item);
				}
				catch (Exception e2)
				{
					LogUtils.e(TAG, getName() + " onEvent failed: " + e2);
				}
			}
			finally
			{
				item.setDone();
			}
		}
		LogUtils.d(TAG, getName() + " ends");
	}
}
