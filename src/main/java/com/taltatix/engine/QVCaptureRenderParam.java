/*
 * Holds the viewport, orientation, rotation and frame sizes given to the native activation, all 0
 * by default. CopyParam copies every field from another instance and writes the viewport into this
 * object's own rectangle, so the two objects never share it. It returns -1 for a null source or
 * null source viewport and 0 otherwise.
 */
package com.taltatix.engine;

import xiaoying.utils.QRect;

public class QVCaptureRenderParam {

	public QRect viewPort; 			//--preview 窗口 
    public int iDeviceOrientation;  //--device orientation
    public int exportRotation;
    public int exportFrameW;        //--export
    public int exportFrameH;        //--export
    public int captureFrameW;       //--实际拍摄图像宽度
    public int captureFrameH;       //--实际拍摄图像高度

    public QVCaptureRenderParam(){
    	viewPort = new QRect(0,0,0,0);
    	iDeviceOrientation = 0;
    	exportRotation = 0;
    	exportFrameW = 0;
    	exportFrameH = 0;
    	captureFrameW = 0;
    	captureFrameH = 0;
    }
    //-------------------------------------
    //--功能: 从crp复制数据到本对象
    //--输入:crp待复制对象
    //--返回:0 成功， 非0:失败
	//-------------------------------------
	public int CopyParam(final QVCaptureRenderParam crp)
	{
		if (null == crp || null == crp.viewPort ) {
			return -1;
		}
		else{
			viewPort.set(crp.viewPort.left, crp.viewPort.top, crp.viewPort.right, crp.viewPort.bottom);
			iDeviceOrientation = crp.iDeviceOrientation;
		    exportRotation = crp.exportRotation;
		    exportFrameW = crp.exportFrameW;
		    exportFrameH = crp.exportFrameH;
		    captureFrameW = crp.captureFrameW;
		    captureFrameH = crp.captureFrameH;
		}
		
		return 0;
	}
};
