/*
 * Plain holder of recording settings, passed by reference to the native start-record call. The
 * constructor sets every numeric setting to 0 except exportUnitCount, which starts at 1. It also
 * uses a rectangle of all zeros for the source, leaves the export path null and turns audio on.
 */
package com.taltatix.engine;

import xiaoying.utils.QRect;

public class QCaptureExportParam {  
	public int videoCodecType;   			
    public int audioCodecType;  		
    public int videoFPS;					
    public int videoBitrates; 
    
    public int fileType;         
    public int maxDuration;           //--最大长度
    public int maxFileSize;      //--最大文件大小
	public int audioChannel;  		
	public int audioBPS;  			
	public int audioSamplingRate;
	
    public QRect srcPickRect;
    public int exportUnitCount;
    public String exportFilePath;
    public boolean hasAudio;

	public QCaptureExportParam()
	{
    	this.videoCodecType     = 0;
		this.audioCodecType			 = 0;
		this.videoFPS             = 0;
		this.videoBitrates        = 0;

		this.fileType						 = 0;
		this.maxDuration          = 0; 
		this.maxFileSize          = 0;

		this.audioChannel          = 0;
		this.audioBPS              = 0;
		this.audioSamplingRate     = 0;
		this.srcPickRect = new QRect(0, 0, 0, 0);
		this.exportUnitCount    = 1;
		this.exportFilePath     = null;
		this.hasAudio						= true;
	}
}
