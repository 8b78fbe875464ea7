/*
 * Tests QCaptureEngine under Robolectric, where each recording becomes a text file that the tests
 * read back. The engine is kept in a field so that tearDown can uninit it. startRecording
 * activates a 320x240 render engine and starts a 50 fps recording into a temporary file, and
 * waitForLines polls that file until a condition holds. Calls given true are checked by their
 * return codes, calls given false through EVENT_OPERATION_DONE messages, and threads through their
 * states and reflection on private fields.
 */
package com.taltatix.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.HandlerThread;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import xiaoying.utils.QRect;

@RunWith(RobolectricTestRunner.class)
public class QCaptureEngineTest {
	/**
	 * Each test gets a fresh folder, which is deleted afterwards, so out.txt never clashes between
	 * tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private QCaptureEngine engine;
	private File export;

	@After
	public void tearDown()
	{
		// Tests that already ended the engine set this field to null, so uninit is not run twice.
		if (engine != null)
			engine.uninit();
	}

	/**
	 * The viewport and the export frame share one size, so renderParam(0, 240) gives a viewport of
	 * zero width.
	 */
	private static QVCaptureRenderParam renderParam(int w, int h)
	{
		QVCaptureRenderParam crp = new QVCaptureRenderParam();
		crp.viewPort = new QRect(0, 0, w, h);
		crp.exportFrameW = w;
		crp.exportFrameH = h;
		return crp;
	}

	/** Creates and activates an engine, then starts recording at 50 fps. */
	private int startRecording() throws Exception
	{
		engine = new QCaptureEngine();
		assertEquals(0, engine.activeRE(true, renderParam(320, 240)));
		export = tmp.newFile("out.txt");
		QCaptureExportParam param = new QCaptureExportParam();
		param.exportFilePath = export.getPath();
		param.videoFPS = 50;
		return engine.startRecord(true, param);
	}

	private static long frames(List<String> lines)
	{
		// Counts only frame lines and leaves out the start, pause, resume and stop lines.
		return lines.stream().filter(l -> l.startsWith("frame")).count();
	}

	private List<String> waitForLines(Predicate<List<String>> until) throws Exception
	{
		// Polls every 10 ms for up to 10 s, rereading the whole file each time because recording
		// keeps appending to it.
		long end = System.currentTimeMillis() + 10000;
		List<String> lines = Files.readAllLines(export.toPath());
		while (!until.test(lines) && System.currentTimeMillis() < end)
		{
			Thread.sleep(10);
			lines = Files.readAllLines(export.toPath());
		}
		// Checking again after the loop makes a timeout fail with the file's lines in the message.
		assertTrue("file: " + lines, until.test(lines));
		return lines;
	}

	/** Fails unless the thread sits blocked on its empty queue for 100 ms in a row. */
	private static void assertIdleSoon(Thread t) throws Exception
	{
		long end = System.currentTimeMillis() + 5000;
		int idle = 0;
		while (idle < 10 && System.currentTimeMillis() < end)
		{
			// Takes ten WAITING samples in a row, 10 ms apart; any other state resets the count to
			// 0, and after 5 s the assert fails.
			idle = t.getState() == Thread.State.WAITING ? idle + 1 : 0;
			Thread.sleep(10);
		}
		assertEquals(10, idle);
	}

	@Test
	public void createGetsNonZeroHandle()
	{
		engine = new QCaptureEngine();
		// mJNICaptureEngine holds the handle from nativeCaptureEngine_Create, and 0 would mean no
		// engine.
		assertNotEquals(0L, (long) ReflectionHelpers.getField(engine, "mJNICaptureEngine"));
	}

	@Test
	public void activeREGivesSurface()
	{
		engine = new QCaptureEngine();
		assertEquals(0, engine.activeRE(true, renderParam(320, 240)));
		assertNotNull(engine.getSurface());
	}

	@Test
	public void activeRERefusesNullAndEmptyViewPort()
	{
		engine = new QCaptureEngine();
		assertEquals(-1, engine.activeRE(true, null));
		QVCaptureRenderParam noViewPort = renderParam(320, 240);
		noViewPort.viewPort = null;
		assertEquals(-1, engine.activeRE(true, noViewPort));
		// A width of right - left = 0 - 0 = 0 counts as an empty viewport, so activeRE returns -1.
		assertEquals(-1, engine.activeRE(true, renderParam(0, 240)));
	}

	@Test
	public void asyncResultArrivesAsOperationDoneEvent() throws Exception
	{
		HandlerThread ht = new HandlerThread("events");
		ht.start();
		LinkedBlockingQueue<int[]> events = new LinkedBlockingQueue<>();
		engine = new QCaptureEngine();
		engine.setEventHandler(new Handler(ht.getLooper(), msg -> events.add(new int[] {msg.what, msg.arg1, msg.arg2})));

		// With false, the result arrives as an event: arg1 0x1001 for activeRE, and arg2 0 for
		// success.
		engine.activeRE(false, renderParam(320, 240));
		int[] ev = events.poll(10, TimeUnit.SECONDS);
		assertNotNull(ev);
		assertEquals(QCaptureEngineComdef.EVENT_OPERATION_DONE, ev[0]);
		assertEquals(0x1001, ev[1]);
		assertEquals(0, ev[2]);

		// A height of 0 fails the same operation, so arg2 is -1.
		engine.activeRE(false, renderParam(320, 0));
		ev = events.poll(10, TimeUnit.SECONDS);
		assertNotNull(ev);
		assertEquals(0x1001, ev[1]);
		assertEquals(-1, ev[2]);
		ht.quit();
	}

	@Test
	public void startRecordProcessesFramesIntoExportFile() throws Exception
	{
		assertEquals(0, startRecording());
		// Waiting for three frames shows that frames keep coming, not just that the file was
		// opened.
		List<String> lines = waitForLines(l -> frames(l) >= 3);
		assertTrue(lines.get(0), lines.get(0).startsWith("start 320x240 fps=50"));
	}

	@Test
	public void failedStartOrResumeLeavesCameraThreadIdle() throws Exception
	{
		engine = new QCaptureEngine();
		assertEquals(0, engine.activeRE(true, renderParam(320, 240)));
		Thread camera = ReflectionHelpers.getField(engine, "mCameraWorkThread");
		// An export param with no path makes startRecord fail. The camera thread must still go
		// back to waiting on its queue, and it must do so again after resumeRecord fails with
		// nothing recording.
		assertNotEquals(0, engine.startRecord(true, new QCaptureExportParam()));
		assertIdleSoon(camera);
		assertNotEquals(0, engine.resumeRecord(true));
		assertIdleSoon(camera);
	}

	@Test
	public void noFramesWhilePausedAndFramesAfterResume() throws Exception
	{
		assertEquals(0, startRecording());
		waitForLines(l -> frames(l) >= 2);
		assertEquals(0, engine.pauseRecord(true));
		// At 50 fps, 200 ms would be about ten frames, yet the pause line must be followed
		// directly by the resume line.
		Thread.sleep(200);
		assertEquals(0, engine.resumeRecord(true));
		// Counts frames only from the resume line on, so frames written before the pause cannot
		// end the wait.
		List<String> lines = waitForLines(l -> l.contains("resume") && frames(l.subList(l.indexOf("resume"), l.size())) >= 2);
		assertTrue(lines.indexOf("pause") >= 0);
		assertEquals(lines.indexOf("pause") + 1, lines.indexOf("resume"));
	}

	@Test
	public void stopRecordCompletesExportFile() throws Exception
	{
		assertEquals(0, startRecording());
		waitForLines(l -> frames(l) >= 2);
		assertEquals(0, engine.stopRecord(true));
		// stopRecord with true has already written and closed the file, so a single read is
		// enough.
		List<String> lines = Files.readAllLines(export.toPath());
		assertEquals("stop frames=" + frames(lines), lines.get(lines.size() - 1));
	}

	@Test
	public void stopRecordWithoutRecordingFails()
	{
		engine = new QCaptureEngine();
		assertEquals(0, engine.activeRE(true, renderParam(320, 240)));
		assertNotEquals(0, engine.stopRecord(true));
	}

	@Test
	public void framesAfterSetEffectCarryIt() throws Exception
	{
		assertEquals(0, startRecording());
		waitForLines(l -> frames(l) >= 1);
		QVCaptureEffect effect = new QVCaptureEffect();
		effect.src = "frame.png";
		effect.ZOrder = 3;
		assertEquals(0, engine.setEffect(true, effect));
		// lines.get(1), the first frame line, was written before setEffect, so it still shows src
		// null and ZOrder 0.
		List<String> lines = waitForLines(l -> l.get(l.size() - 1).endsWith("src=frame.png zorder=3"));
		assertTrue(lines.get(1).endsWith("src=null zorder=0"));
	}

	@Test
	public void uninitEndsThreadsAndDestroysEngine() throws Exception
	{
		assertEquals(0, startRecording());
		waitForLines(l -> frames(l) >= 1);
		Thread control = ReflectionHelpers.getField(engine, "mControlThread");
		Thread camera = ReflectionHelpers.getField(engine, "mCameraWorkThread");
		Thread uninit = new Thread(engine::uninit);
		synchronized ((Object) ReflectionHelpers.getField(engine, "mCaptureEngineSyncObj"))
		{
			// The camera thread's next frame waits for this lock, so uninit must wait too.
			uninit.start();
			uninit.join(500);
			assertTrue("uninit returned before the camera thread ended", uninit.isAlive());
		}
		// Once the lock is released, uninit must end the camera thread before it returns. The
		// control thread is joined on its own, and the handle must be back at 0.
		uninit.join(5000);
		assertFalse(camera.isAlive());
		control.join(5000);
		assertFalse(control.isAlive());
		assertEquals(0L, (long) ReflectionHelpers.getField(engine, "mJNICaptureEngine"));
		engine = null;
	}

	@Test
	public void copyParamCopiesIntoOwnRectAndRefusesNull()
	{
		QVCaptureRenderParam src = renderParam(320, 240);
		src.captureFrameW = 640;
		QVCaptureRenderParam copy = new QVCaptureRenderParam();
		assertEquals(0, copy.CopyParam(src));
		// CopyParam must copy the viewport into a rect of its own, so changing the source
		// afterwards leaves the copy at 320.
		src.viewPort.right = 1;
		assertEquals(320, copy.viewPort.right);
		assertEquals(640, copy.captureFrameW);

		// A null viewport or a null source gives -1 and leaves the earlier copy untouched.
		src.viewPort = null;
		assertEquals(-1, copy.CopyParam(src));
		assertEquals(-1, copy.CopyParam(null));
		assertEquals(320, copy.viewPort.right);
	}
}
