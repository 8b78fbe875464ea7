/*
 * Wraps a native screen-capture engine behind two worker threads. Each public operation queues a
 * task on the control thread and waits on it. The control callback turns it into a second task on
 * the camera thread and waits again, and the camera callback makes the matching native call while
 * holding mCaptureEngineSyncObj. Result codes travel back through nTaskResultCode, and after every
 * control task an EVENT_OPERATION_DONE message goes to the event handler, if one is set. activeRE
 * must come first, since only it starts the threads; while recording runs, PROCESS_DATA tasks keep
 * requeuing themselves on the camera thread.
 */
package com.taltatix.engine;

import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.view.Surface;

import xiaoying.utils.LogUtils;
import xiaoying.utils.WorkThread;
import xiaoying.utils.WorkThreadTaskItem;

public class QCaptureEngine {
	private final String CONTROL_THREAD_NAME = "ControlThread";
	private final String CAMERA_THREAD_NAME = "CameraThread";

	private static final String TAG = ", CQD, QCaptureEngine";

	/**
	 * Handle from nativeCaptureEngine_Create, passed to every native call; 0 means creation failed
	 * or uninit has already destroyed it.
	 */
	private long mJNICaptureEngine = 0;
	/**
	 * Set by the native activation on the camera thread; it stays null until an activation
	 * succeeds, and each later activation replaces it.
	 */
	private Surface mSurface = null;

	private WorkThread mControlThread = null;
	private WorkThread mCameraWorkThread = null;

	/**
	 * Receives the completion messages; while it is null those messages are dropped.
	 */
	private Handler mEventHandler = null;
	/**
	 * Held around every native call except create and destroy, so those calls never overlap.
	 */
	private Object mCaptureEngineSyncObj = new Object();

	/**
	 * True while PROCESS_DATA tasks should keep requeuing. It is read and written only from the
	 * camera thread callback, so it needs no lock.
	 */
	private boolean mbStartRecording = false;

	/**
	 * Task codes used by both callbacks' switches; an operation keeps the same code on both hops,
	 * control thread then camera thread.
	 */
	private static final class OPERATION_TASK_TYPE {
		public static final int SCREEN_CAPTURE_ENGINE_TASK_BASE					= 0x00001000;
		public static final int ACTIVE_RENDER_ENGINE_SCREEN_CAPTURE_ENGINE		= 0x00001001;
		public static final int STARTRECORD_SCREEN_CAPTURE_ENGINE					= 0x00001002;
		public static final int PROCESS_DATA_SCREEN_CAPTURE_ENGINE				= 0x00001003;
		public static final int DEACTIVE_RENDER_ENGINE_SCREEN_CAPTURE_ENGINE 	= 0x00001004;
		public static final int STOPRECORD_SCREEN_CAPTURE_ENGINE					= 0x00001005;
		public static final int PAUSERECORD_SCREEN_CAPTURE_ENGINE					= 0x00001006;
		public static final int RESUMERECORD_SCREEN_CAPTURE_ENGINE				= 0x00001007;
		public static final int SETEFFECT_SCREEN_CAPTURE_ENGINE                   = 0x00001008;
	}

	public QCaptureEngine()
	{
		// Flag 0 with debug off; a 0 handle is only logged, so the object is still built.
		mJNICaptureEngine = nativeCaptureEngine_Create(0, false);
		if (0L == mJNICaptureEngine)
		{
			Log.e(TAG, "QCamEngine() nativeCaptureEBase_Create failes");
		}
	}

	public Surface getSurface() {
		return mSurface;
	}


	public void setEventHandler(Handler hEventHandler) {
		mEventHandler = hEventHandler;
	}


	//--1.active and preview
	//--run at ControlThread
	public int activeRE(boolean bSync, QVCaptureRenderParam crp)
	{
		// Works on a copy, so later changes to crp by the caller cannot reach the queued task. A
		// null crp or viewPort makes CopyParam return -1, and that -1 is returned here before any
		// thread starts.
		QVCaptureRenderParam newCRP = new QVCaptureRenderParam();
		int res = newCRP.CopyParam(crp);

		if (0 != res )
			return res;

		// Each thread is created only when it is missing or interrupted, so repeated activations
		// reuse the running threads. No other public operation starts them, so activeRE must run
		// before the others.
		autoStartControlThread();
		autoStartCameraWorkThread();
		
		WorkThreadTaskItem item = new WorkThreadTaskItem(bSync);
		item.nTaskType = OPERATION_TASK_TYPE.ACTIVE_RENDER_ENGINE_SCREEN_CAPTURE_ENGINE;
		item.taskParamObj = newCRP;

		mControlThread.addTask("activeRE", item);
		item.waitDone();
		LogUtils.d(TAG, "end call activeRE()");
		
		return item.nTaskResultCode;
	}

	/**
	 * Runs on the control thread. It hands the same parameter to the camera thread in a task built
	 * with true and waits on it before reading its result code.
	 */
	private int onActiveRE(QVCaptureRenderParam crp)
	{
		WorkThreadTaskItem item = new WorkThreadTaskItem(true);
		item.nTaskType = OPERATION_TASK_TYPE.ACTIVE_RENDER_ENGINE_SCREEN_CAPTURE_ENGINE;
		item.taskParamObj = crp;
		mCameraWorkThread.addTask("onActiveRE", item);
		item.waitDone();
		
		return item.nTaskResultCode;
	}

	/**
	 * Runs on the camera thread. Returns 16385 for a null parameter or viewport, -1 when the
	 * native call returns no surface or throws, and 0 otherwise.
	 */
	private int internal_onActiveRE(QVCaptureRenderParam crp)
	{
		if (null == crp || null == crp.viewPort ) {
			LogUtils.e(TAG, "internal_onActiveRE error: invalid param!");
			return 16385;
		}

		synchronized (mCaptureEngineSyncObj)
		{
			try
			{
				// A failed activation leaves mSurface null, and getSurface then returns null.
				mSurface = nativeCaptureEngine_ActiveRE(mJNICaptureEngine, crp);

				if (null == mSurface)
				{
					Log.e(TAG, "internal_onActiveRE return null SurfaceTexture");
					return -1;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return -1;
			}
		}

		return 0;
	}


	/**
	 * Uses mControlThread as it is, so activeRE must have run first. Unlike activeRE, it passes
	 * the caller's parameter object by reference without copying it.
	 */
	public int startRecord(boolean bSync, QCaptureExportParam captureExportParam)
	{
		WorkThreadTaskItem item = new WorkThreadTaskItem(bSync);

		item.nTaskType = OPERATION_TASK_TYPE.STARTRECORD_SCREEN_CAPTURE_ENGINE;
		item.taskParamObj = captureExportParam;
		mControlThread.addTask("startRecord", item);
		item.waitDone();
		return item.nTaskResultCode;
	}


	private int onStartRecord(QCaptureExportParam captureExportParam)
	{
		WorkThreadTaskItem item = new WorkThreadTaskItem(true);
		item.nTaskType = OPERATION_TASK_TYPE.STARTRECORD_SCREEN_CAPTURE_ENGINE;
		item.taskParamObj = captureExportParam;
		mCameraWorkThread.addTask("onstartRecord", item);
		item.waitDone();
		return item.nTaskResultCode;
	}

	/**
	 * Returns -1 for a null parameter and otherwise the native result. A 0 here is what makes the
	 * camera callback set mbStartRecording and queue the first PROCESS_DATA task.
	 */
	private int internal_onStartRecord(QCaptureExportParam captureExportParam)
	{
		int res = 0;
		if (null == captureExportParam) {
			return -1;
		}

		synchronized (mCaptureEngineSyncObj)
		{
			res = nativeCaptureEngine_StartRecord(mJNICaptureEngine, captureExportParam);

			if (0 != res)
			{
				LogUtils.e(TAG, "internal_onstartRecord native startRecord fails");
			}
		}
		return res;
	}

	/**
	 * Called from the camera thread, so it queues onto that same thread's own queue. It always
	 * returns 0 and ignores the task's result.
	 */
	private int processData(){
		WorkThreadTaskItem itemProcessData = new WorkThreadTaskItem(false);
		itemProcessData.nTaskType = OPERATION_TASK_TYPE.PROCESS_DATA_SCREEN_CAPTURE_ENGINE;
		mCameraWorkThread.addTask("processData", itemProcessData);
		itemProcessData.waitDone();
		return 0;
	}

	/**
	 * Each run does one native step and, while mbStartRecording holds, queues the next one, so the
	 * chain keeps running. Once pause or stop clears the flag, the task still queued does nothing
	 * and queues nothing. For example: start, two steps, then pause; the third task finds the flag
	 * false and the chain ends.
	 */
	private void internal_onProcessData(WorkThreadTaskItem taskItem){
		int res = 0;
		if (mbStartRecording){
			synchronized (mCaptureEngineSyncObj)
			{
				res = nativeCaptureEngine_ProcessData(mJNICaptureEngine);
			}
			taskItem.nTaskResultCode = res;
			processData();
		}
	}

	/**
	 * On the camera thread the flag is cleared before the native pause, which ends the
	 * PROCESS_DATA chain.
	 */
	public int pauseRecord(boolean bSync) {

		WorkThreadTaskItem item = new WorkThreadTaskItem(bSync);
		item.nTaskType = OPERATION_TASK_TYPE.PAUSERECORD_SCREEN_CAPTURE_ENGINE;
		mControlThread.addTask("pauseRecord",item);
		item.waitDone();
		return item.nTaskResultCode;
	}

	private int onPauseRecord()
	{
		WorkThreadTaskItem item = new WorkThreadTaskItem(true);
		item.nTaskType = OPERATION_TASK_TYPE.PAUSERECORD_SCREEN_CAPTURE_ENGINE;
		mCameraWorkThread.addTask("onPauseRecord", item);
		item.waitDone();

		return item.nTaskResultCode;
	}

	private int internal_onPauseRecord()
	{
		int res = 0;
		synchronized (mCaptureEngineSyncObj)
		{
			res = nativeCaptureEngine_PauseRecord(mJNICaptureEngine);
		}
		return res;
	}

	/**
	 * A successful native resume sets the flag again and queues a new PROCESS_DATA task. A failed
	 * resume leaves the chain stopped.
	 */
	public int resumeRecord(boolean bSync) {

		WorkThreadTaskItem item = new WorkThreadTaskItem(bSync);
		item.nTaskType = OPERATION_TASK_TYPE.RESUMERECORD_SCREEN_CAPTURE_ENGINE;
		
		mControlThread.addTask("resumeRecord",item);
		item.waitDone();
		return item.nTaskResultCode;
	}

	private int onResumeRecord()
	{
		WorkThreadTaskItem item = new WorkThreadTaskItem(true);
		item.nTaskType = OPERATION_TASK_TYPE.RESUMERECORD_SCREEN_CAPTURE_ENGINE;
		mCameraWorkThread.addTask("onResumeRecord", item);
		item.waitDone();

		return item.nTaskResultCode;
	}

	private int internal_onResumeRecord()
	{
		int res = 0;
		synchronized (mCaptureEngineSyncObj)
		{
			res = nativeCaptureEngine_ResumeRecord(mJNICaptureEngine);
		}
		return res;
	}

	/**
	 * Stops recording and deactivates rendering in one camera task, after clearing the flag as
	 * pause does.
	 */
	public int stopRecord(boolean bSync)
	{
		WorkThreadTaskItem item = new WorkThreadTaskItem(bSync);
		item.nTaskType = OPERATION_TASK_TYPE.STOPRECORD_SCREEN_CAPTURE_ENGINE;
		mControlThread.addTask("stopRecord", item);
		item.waitDone();

		return item.nTaskResultCode;
	}
	private int onStopRecord()
	{
		WorkThreadTaskItem item = new WorkThreadTaskItem(true);
		item.nTaskType = OPERATION_TASK_TYPE.STOPRECORD_SCREEN_CAPTURE_ENGINE;
		mCameraWorkThread.addTask("onStopRecord", item);
		item.waitDone();

		return item.nTaskResultCode;
	}

	/**
	 * Both native calls run under one hold of the lock. The result is their sum, so it is 0 when
	 * both return 0.
	 */
	private int internal_onStopRecord()
	{
		int res = 0;
		synchronized (mCaptureEngineSyncObj)
		{
			res =  nativeCaptureEngine_StopRecord(mJNICaptureEngine);
			res += nativeCaptureEngine_DeActiveRE(mJNICaptureEngine);
		}
		return res;
	}

    /**
     * The effect object is passed by reference through both threads to the native call.
     */
    public int setEffect(boolean bSync, QVCaptureEffect effect)
	{
		WorkThreadTaskItem item = new WorkThreadTaskItem(bSync);
		item.nTaskType = OPERATION_TASK_TYPE.SETEFFECT_SCREEN_CAPTURE_ENGINE;
		item.taskParamObj = effect;
		mControlThread.addTask("setEffect", item);
		item.waitDone();

		return item.nTaskResultCode;
	}
    
    private int onSetEffect(QVCaptureEffect effect)
	{
    	WorkThreadTaskItem item = new WorkThreadTaskItem(true);
		item.nTaskType = OPERATION_TASK_TYPE.SETEFFECT_SCREEN_CAPTURE_ENGINE;
		item.taskParamObj = effect;
		mCameraWorkThread.addTask("onSetEffect", item);
		item.waitDone();

		return item.nTaskResultCode;
    }
    
    private int internal_onSetEffect(QVCaptureEffect effect)
	{
		int res = 0;
		synchronized (mCaptureEngineSyncObj)
		{
			res =  nativeCaptureEngine_SetEffect(mJNICaptureEngine, effect);
		}
		return res;
	}

	/**
	 * uninit,preview,Capture
	 * */
	public void uninit() {

		// The camera thread is interrupted and joined before the control thread is interrupted,
		// and the native engine is destroyed only after both threads are stopped.
		stopCameraWorkThread();
		stopControlThread();

		if (mJNICaptureEngine != 0L)
		{
			Log.d(TAG, "before call nativeCaptureEngine_Destroy()");			
			nativeCaptureEngine_Destroy(mJNICaptureEngine);
			Log.d(TAG, "after call nativeCaptureEngine_Destroy()");
			// Reset to 0 so that a second uninit skips the destroy call.
			mJNICaptureEngine = 0L;
		}

		mControlThread = null;
		mControlThreadCB = null;

		mCameraWorkThread = null;
		
		mEventHandler = null;
	}

	/**
	 * postEventFromNative
	 * */
	private void postEventFromNative(int what, int arg1, int arg2, Object obj) {
		// Forwards the four values unchanged as one Message; with no handler set, the event is
		// dropped.
		if (mEventHandler != null) {
			Message msg = mEventHandler.obtainMessage(what, arg1, arg2, obj);
			mEventHandler.sendMessage(msg);
		}
	}

	/**
	 * autoStartControlThread
	 * */
	private void autoStartControlThread() {
		// A running thread is kept; a missing or interrupted one is replaced by a new WorkThread
		// using the control callback.
		if (null == mControlThread || mControlThread.isInterrupted()){
			mControlThread = new WorkThread(mControlThreadCB, CONTROL_THREAD_NAME);
			mControlThread.setOSThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
			
			mControlThread.setIdleMode(1);
			mControlThread.start();
			Log.d(TAG, "autoStartControlThread run");
		}
	}

	/**
	 * stopControlThread
	 * */
	private void stopControlThread() {
		// The control thread is interrupted without a join, so uninit does not wait for a control
		// task that is still running.
		if (mControlThread != null) {
			mControlThread.interrupt();
			mControlThread = null;
		}
	}

	/**
	 * autoStartCameraWorkThread
	 * */
	private void autoStartCameraWorkThread() {
		if (null == mCameraWorkThread || mCameraWorkThread.isInterrupted()){
			mCameraWorkThread = new WorkThread(mCaptureWorkThreadCB, CAMERA_THREAD_NAME);
			mCameraWorkThread.setOSThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
			mCameraWorkThread.setIdleMode(1);
			mCameraWorkThread.start();
			Log.d(TAG, "autoStartControlThread run");
		}
	}

	/**
	 * stopCameraWorkThread
	 * */	
	private void stopCameraWorkThread() {
		if (mCameraWorkThread != null) {
			mCameraWorkThread.interrupt();
			// Waits for the task running on it, so that no native call outlasts uninit.
			try
			{
				mCameraWorkThread.join();
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
			mCameraWorkThread = null;
		}
	}

	/**
	 * nativeCaptureEngine_Create
	 * */
	private native long nativeCaptureEngine_Create(int nFlag, boolean isDebug);

	/**
	 * nativeCaptureEngine_Destroy
	 * */
	private native int nativeCaptureEngine_Destroy(long jniCaptureEngine);

	/**
	 * nativeCaptureEngine_ActiveRE
	 * */
	private native Surface nativeCaptureEngine_ActiveRE(long jniCaptureEngine, QVCaptureRenderParam rps);

	/**
	 * nativeCaptureEngine_DeActiveRE
	 * */
	private native int nativeCaptureEngine_DeActiveRE(long jniCaptureEngine);

	/**
	 * nativeCaptureEngine_StartRecord
	 * */
	private native int nativeCaptureEngine_StartRecord(long jniCaptureEngine, QCaptureExportParam captureExportParam);

	/**
	 * nativeCaptureEngine_StopRecord
	 * */
	private native int nativeCaptureEngine_StopRecord(long jniCaptureEngine);

	/**
	 * nativeCaptureEngine_ProcessData 
	 * */
	private native int nativeCaptureEngine_ProcessData(long jniCaptureEngine);

	/**
	 * nativeCaptureEngine_ResumeRecord
	 * */
	private native int nativeCaptureEngine_ResumeRecord(long jniCaptureEngine);

	/**
	 * nativeCaptureEngine_PauseRecord 
	 * */
	private native int nativeCaptureEngine_PauseRecord(long jniCaptureEngine);

	/**
	 * nativeCaptureEngine_SetEffect 
	 * */
    private native int nativeCaptureEngine_SetEffect(long jniCaptureEngine, QVCaptureEffect effect);
    
	/**
	 * Control thread callback: unpacks each task, forwards it through the matching on* method and
	 * copies back the result. A parameter of the wrong type sets nRet to 2 but leaves
	 * nTaskResultCode as it was, so the 2 reaches only the completion event.
	 */
	private WorkThread.WorkThreadCB mControlThreadCB = 
			new WorkThread.WorkThreadCB (){ 
		@Override
		public void onClearTask(WorkThreadTaskItem taskItem) throws Exception{
			int nRet = 0;
			LogUtils.e(TAG, "CQD msg, mControlThread CB:before run Task:" + taskItem.strTag + ", taskItem.nTaskType = 0x" + Integer.toHexString(taskItem.nTaskType));

			switch (taskItem.nTaskType) 
			{
			case OPERATION_TASK_TYPE.ACTIVE_RENDER_ENGINE_SCREEN_CAPTURE_ENGINE:
			{	
				QVCaptureRenderParam crp = null;
				if (taskItem.taskParamObj instanceof QVCaptureRenderParam) {
					crp = (QVCaptureRenderParam) taskItem.taskParamObj;
					nRet = onActiveRE(crp);
					taskItem.nTaskResultCode = nRet;
				}
				else{
					nRet = 2;
				}
			}
			break;
			case OPERATION_TASK_TYPE.STARTRECORD_SCREEN_CAPTURE_ENGINE:
			{
				QCaptureExportParam rsItem = null;
				if (taskItem.taskParamObj instanceof QCaptureExportParam) {
					rsItem = (QCaptureExportParam) taskItem.taskParamObj;
					nRet = onStartRecord(rsItem);
					taskItem.nTaskResultCode = nRet;
				}
				else{
					nRet = 2;
				}		
			}
			break;

			case OPERATION_TASK_TYPE.PAUSERECORD_SCREEN_CAPTURE_ENGINE:
				{
					nRet = onPauseRecord();
					taskItem.nTaskResultCode = nRet;
				}
				break;

			case OPERATION_TASK_TYPE.RESUMERECORD_SCREEN_CAPTURE_ENGINE:
				{
					nRet = onResumeRecord();
					taskItem.nTaskResultCode = nRet;
				}
				break;

			case OPERATION_TASK_TYPE.STOPRECORD_SCREEN_CAPTURE_ENGINE:
				{
					nRet = onStopRecord();
					taskItem.nTaskResultCode = nRet;
				}
				break;

            case OPERATION_TASK_TYPE.SETEFFECT_SCREEN_CAPTURE_ENGINE:
            {
				QVCaptureEffect rsItem = null;
				if (taskItem.taskParamObj instanceof QVCaptureEffect) {
					rsItem = (QVCaptureEffect) taskItem.taskParamObj;
					nRet = onSetEffect(rsItem);
					taskItem.nTaskResultCode = nRet;
				}
				else{
					nRet = 2;
				}
            }
            default:
			    break;
			}

			// Every task ends with EVENT_OPERATION_DONE, including unknown types, which report
			// nRet 0. The message's arg1 is the task type, arg2 is nRet and obj is the task item.
			if (mEventHandler != null) {
				Message msg = mEventHandler.obtainMessage(
						QCaptureEngineComdef.EVENT_OPERATION_DONE,
						taskItem.nTaskType,
						nRet, taskItem);
				mEventHandler.sendMessage(msg);
			}
			LogUtils.d(TAG, "after run Task:" + taskItem.strTag);

		}
		@Override
		public void onEvent(int nEventID, int wParam, int lParam, WorkThreadTaskItem obj) throws Exception
		{

		}
	};
	
	/**
	 * Camera thread callback: the only caller of the internal_* methods and the only code that
	 * touches mbStartRecording. All native calls except create and destroy therefore run on this
	 * one thread, in queue order.
	 */
	private WorkThread.WorkThreadCB mCaptureWorkThreadCB = 
			new WorkThread.WorkThreadCB() {
		@Override
		public void onEvent(final int nEventID, final int wParam, final int lParam, final WorkThreadTaskItem obj) throws Exception
		{
			// A task that threw is marked failed with -1.
			if (nEventID == WorkThread.EVENT_TASK_FAILED) {
				obj.nTaskResultCode = -1;
			}

		}

		@Override
		public void onClearTask(WorkThreadTaskItem Task)throws Exception {
			int nRet = 0;

			LogUtils.d(TAG, "mCameraWorkThread CB:before run Task:" + Task.strTag);

			switch (Task.nTaskType) 
			{
			case OPERATION_TASK_TYPE.ACTIVE_RENDER_ENGINE_SCREEN_CAPTURE_ENGINE:
		    {
			QVCaptureRenderParam crp = null;
			if (Task.taskParamObj instanceof QVCaptureRenderParam) {
				crp = (QVCaptureRenderParam) Task.taskParamObj;
				nRet  = internal_onActiveRE(crp);
				if (0 != nRet){
					LogUtils.e(TAG, "internal_onActiveRE failed");
				}
				Task.nTaskResultCode = nRet;
			}
			else{
				LogUtils.e(TAG, "mCaptureWorkThread CONNECT err!! param is not QVCaptureRenderParam");
				Task.nTaskResultCode = -1;
				// Returns early with -1 and skips the after-run log.
				return;
			}
		}
		    break;
			case OPERATION_TASK_TYPE.STARTRECORD_SCREEN_CAPTURE_ENGINE:
			{
				QCaptureExportParam rsItem = null;
				if (Task.taskParamObj instanceof QCaptureExportParam) {
					rsItem = (QCaptureExportParam) Task.taskParamObj;
				}
				else{
					LogUtils.e(TAG, "mCaptureWorkThread STARTRECORD err!! param is not QCaptureExportParam");
				}
				// A wrong parameter type leaves rsItem null, and internal_onStartRecord then
				// returns -1.
				nRet  = internal_onStartRecord(rsItem);
				// Only a started recording sets the flag and queues the first PROCESS_DATA task.
				if (0 == nRet) {
					mbStartRecording = true;
					processData();
				}
				Task.nTaskResultCode = nRet;
			}
			break;
			case OPERATION_TASK_TYPE.PROCESS_DATA_SCREEN_CAPTURE_ENGINE:
			{
				internal_onProcessData(Task);
			}
			break;
			case OPERATION_TASK_TYPE.STOPRECORD_SCREEN_CAPTURE_ENGINE:
			{
				// Cleared before the native stop, so any PROCESS_DATA task still queued does
				// nothing.
				mbStartRecording = false;
				nRet = internal_onStopRecord();
				if (0 != nRet){
					LogUtils.e(TAG, "onStopRecordInternal failed");
				}
				Task.nTaskResultCode = nRet;
			}	
			break;

			case OPERATION_TASK_TYPE.PAUSERECORD_SCREEN_CAPTURE_ENGINE:
				{
					mbStartRecording = false;
					nRet = internal_onPauseRecord();
					if (0 != nRet){
						LogUtils.e(TAG, "onPauseRecordInternal failed");
					}
					Task.nTaskResultCode = nRet;
				}
				break;

			case OPERATION_TASK_TYPE.RESUMERECORD_SCREEN_CAPTURE_ENGINE:
				{
					nRet = internal_onResumeRecord();
					if (0 != nRet){
						LogUtils.e(TAG, "onResumeRecordInternal failed");
					}
					else{
						// Restarts the chain ended by pause, only once the native resume succeeded.
						mbStartRecording = true;
						processData();
					}
					Task.nTaskResultCode = nRet;
				}
				break;
            case OPERATION_TASK_TYPE.SETEFFECT_SCREEN_CAPTURE_ENGINE:
            {
                QVCaptureEffect effect = null;
                mbStartRecording = true;
				if (Task.taskParamObj instanceof QVCaptureEffect) {
					effect = (QVCaptureEffect) Task.taskParamObj;
				}
				else{
					LogUtils.e(TAG, "mCaptureWorkThread SETEFFECT err!! param is not QVCaptureEffect");
				}
				// If the parameter had the wrong type, effect is still null when it is passed on.
				nRet  = internal_onSetEffect(effect);
				Task.nTaskResultCode = nRet;
            }
            default:
	            break;
			}
			LogUtils.d(TAG, "mCameraWorkThread CB:after run Task:" + Task.strTag);
		}	
		
	};
}
