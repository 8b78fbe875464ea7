/*
 * Keeps one engine's recording state per shadow, guarded by the instance lock, and hands out
 * handles 1, 2, 3 and so on from a shared counter. Every call checks its handle against the last
 * one Create gave, and once Destroy sets it to 0, every call except Create returns -1.
 */
package com.taltatix.engine;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native capture engine, which can't be had here: a Robolectric shadow that
 * replaces QCaptureEngine's native methods. It renders nothing and encodes nothing; a recording
 * is a text file at exportFilePath with a first line for what StartRecord got, a line a frame
 * (number, effect src and ZOrder), pause and resume lines and a last line with the frame count.
 * It sends no events through postEventFromNative.
 */
@Implements(QCaptureEngine.class)
public class ShadowQCaptureEngine {
	private static final AtomicLong sNextHandle = new AtomicLong(1);

	private long mHandle = 0;
	private QVCaptureRenderParam mRenderParam = null;
	private PrintWriter mExportWriter = null;
	private int mVideoFPS = 0;
	private int mFrameCount = 0;
	private boolean mbPaused = false;
	private String mEffectSrc = null;
	private int mEffectZOrder = 0;

	@Implementation
	protected synchronized long nativeCaptureEngine_Create(int nFlag, boolean isDebug)
	{
		mHandle = sNextHandle.getAndIncrement();
		return mHandle;
	}

	@Implementation
	protected synchronized int nativeCaptureEngine_Destroy(long jniCaptureEngine)
	{
		if (!isMine(jniCaptureEngine))
			return -1;
		closeExport();
		mRenderParam = null;
		mHandle = 0;
		return 0;
	}

	@Implementation
	protected synchronized Surface nativeCaptureEngine_ActiveRE(long jniCaptureEngine, QVCaptureRenderParam rps)
	{
		if (!isMine(jniCaptureEngine) || null == rps || null == rps.viewPort
				|| rps.viewPort.right - rps.viewPort.left <= 0 || rps.viewPort.bottom - rps.viewPort.top <= 0)
			return null;
		mRenderParam = rps;
		return new Surface(new SurfaceTexture(0));
	}

	@Implementation
	protected synchronized int nativeCaptureEngine_DeActiveRE(long jniCaptureEngine)
	{
		if (!isMine(jniCaptureEngine) || null == mRenderParam)
			return -1;
		mRenderParam = null;
		return 0;
	}

	@Implementation
	protected synchronized int nativeCaptureEngine_StartRecord(long jniCaptureEngine, QCaptureExportParam param)
	{
		if (!isMine(jniCaptureEngine) || null == mRenderParam || null == param
				|| null == param.exportFilePath || param.videoFPS <= 0)
			return -1;
		closeExport();
		try
		{
			mExportWriter = new PrintWriter(new FileWriter(param.exportFilePath));
		}
		catch (IOException e)
		{
			return -1;
		}
		mVideoFPS = param.videoFPS;
		mFrameCount = 0;
		mbPaused = false;
		writeLine("start " + mRenderParam.exportFrameW + "x" + mRenderParam.exportFrameH
				+ " fps=" + param.videoFPS + " bitrate=" + param.videoBitrates
				+ " videoCodec=" + param.videoCodecType + " audioCodec=" + param.audioCodecType
				+ " audio=" + param.hasAudio);
		return 0;
	}

	/**
	 * One frame: waits one frame interval, as a real encoder is paced, then writes its line.
	 */
	@Implementation
	protected int nativeCaptureEngine_ProcessData(long jniCaptureEngine)
	{
		int nInterval;
		synchronized (this)
		{
			if (!isMine(jniCaptureEngine) || null == mExportWriter)
				return -1;
			nInterval = 1000 / mVideoFPS;
		}
		try
		{
			Thread.sleep(nInterval);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			return -1;
		}
		synchronized (this)
		{
			if (null == mExportWriter)
				return -1;
			mFrameCount++;
			writeLine("frame " + mFrameCount + " src=" + mEffectSrc + " zorder=" + mEffectZOrder);
			return 0;
		}
	}

	@Implementation
	protected synchronized int nativeCaptureEngine_PauseRecord(long jniCaptureEngine)
	{
		if (!isMine(jniCaptureEngine) || null == mExportWriter || mbPaused)
			return -1;
		mbPaused = true;
		writeLine("pause");
		return 0;
	}

	@Implementation
	protected synchronized int nativeCaptureEngine_ResumeRecord(long jniCaptureEngine)
	{
		if (!isMine(jniCaptureEngine) || null == mExportWriter || !mbPaused)
			return -1;
		mbPaused = false;
		writeLine("resume");
		return 0;
	}

	@Implementation
	protected synchronized int nativeCaptureEngine_SetEffect(long jniCaptureEngine, QVCaptureEffect effect)
	{
		if (!isMine(jniCaptureEngine) || null == effect)
			return -1;
		mEffectSrc = effect.src;
		mEffectZOrder = effect.ZOrder;
		return 0;
	}

	@Implementation
	protected synchronized int nativeCaptureEngine_StopRecord(long jniCaptureEngine)
	{
		if (!isMine(jniCaptureEngine) || null == mExportWriter)
			return -1;
		writeLine("stop frames=" + mFrameCount);
		closeExport();
		return 0;
	}

	private boolean isMine(long jniCaptureEngine)
	{
		return 0 != mHandle && jniCaptureEngine == mHandle;
	}

	private void writeLine(String line)
	{
		mExportWriter.println(line);
		mExportWriter.flush();
	}

	private void closeExport()
	{
		if (null != mExportWriter)
		{
			mExportWriter.close();
			mExportWriter = null;
		}
	}
}
