package xiaoying.utils;

import java.util.concurrent.CountDownLatch;

/**
 * One task for a WorkThread. A blocking item (bSync true) makes waitDone wait until the thread
 * has run it; a non-blocking one lets waitDone return at once.
 */
public class WorkThreadTaskItem {
	public int nTaskType = 0;
	public Object taskParamObj = null;
	public int nTaskResultCode = 0;
	public String strTag = null;

	private final boolean mbSync;
	private final CountDownLatch mDoneLatch = new CountDownLatch(1);

	public WorkThreadTaskItem(boolean bSync)
	{
		mbSync = bSync;
	}

	/**
	 * Returns early, with the interrupt flag kept, when the waiting thread is interrupted.
	 */
	public void waitDone()
	{
		if (!mbSync)
			return;
		try
		{
			mDoneLatch.await();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	void setDone()
	{
		mDoneLatch.countDown();
	}
}
