/*
 * Drives one engine through a whole recording, printing each call's return code and then the
 * export file. Every call passes true and is checked by what it returns, while a separate event
 * thread prints any EVENT_OPERATION_DONE message. The render engine must be activated before
 * startRecord, and the sleeps let frames be written between steps.
 */
package com.taltatix.engine;

import android.os.Handler;
import android.os.HandlerThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import xiaoying.utils.QRect;

/**
 * What an app does with the engine, start to end. Run: mvn test -Dtest=CaptureExample
 * [-Dexport=path]. The native engine is played by the stand-in in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureExample {
	@Test
	public void run() throws Exception
	{
		QCaptureEngine engine = new QCaptureEngine();
		HandlerThread events = new HandlerThread("events");
		events.start();
		// arg1 holds the operation's code and arg2 its result; returning true marks the message
		// handled.
		engine.setEventHandler(new Handler(events.getLooper(), msg -> {
			if (msg.what == QCaptureEngineComdef.EVENT_OPERATION_DONE)
				System.out.println("  event: task 0x" + Integer.toHexString(msg.arg1) + " result " + msg.arg2);
			return true;
		}));

		QVCaptureRenderParam crp = new QVCaptureRenderParam();
		crp.viewPort = new QRect(0, 0, 720, 1280);
		// The viewport is 720x1280 but frames are exported at half size, 360x640.
		crp.exportFrameW = 360;
		crp.exportFrameH = 640;
		System.out.println("activeRE: " + engine.activeRE(true, crp));
		System.out.println("getSurface: " + engine.getSurface());

		// Uses -Dexport if it is given, otherwise target/capture-example.txt; mkdirs creates the
		// folder first.
		File export = new File(System.getProperty("export", "target/capture-example.txt")).getAbsoluteFile();
		export.getParentFile().mkdirs();
		QCaptureExportParam exportParam = new QCaptureExportParam();
		exportParam.exportFilePath = export.getPath();
		exportParam.videoFPS = 25;
		exportParam.videoBitrates = 2000000;
		System.out.println("startRecord: " + engine.startRecord(true, exportParam));
		// At 25 fps frames are 1000 / 25 = 40 ms apart, so each 200 ms wait leaves room for about
		// five frames.
		Thread.sleep(200);

		QVCaptureEffect effect = new QVCaptureEffect();
		effect.src = "watermark.png";
		effect.ZOrder = 1;
		System.out.println("setEffect: " + engine.setEffect(true, effect));
		Thread.sleep(200);
		System.out.println("pauseRecord: " + engine.pauseRecord(true));
		Thread.sleep(200);
		System.out.println("resumeRecord: " + engine.resumeRecord(true));
		Thread.sleep(200);
		System.out.println("stopRecord: " + engine.stopRecord(true));
		Thread.sleep(100);
		engine.uninit();
		// quitSafely still delivers messages that are already due before the looper stops.
		events.quitSafely();

		System.out.println("export file " + export + ":");
		for (String line : Files.readAllLines(export.toPath()))
			System.out.println("  " + line);
	}
}
