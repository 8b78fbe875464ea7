/*
 * Holds the message code the engine posts when an operation finishes.
 */
package com.taltatix.engine;

public class QCaptureEngineComdef {
	public static final int EVENT_OPERATION_DONE	= 0x20000002;
}
