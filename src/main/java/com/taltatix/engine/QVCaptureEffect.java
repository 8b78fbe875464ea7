/*
 * Holds an effect source path and z-order for the native set-effect call.
 */
package com.taltatix.engine;

public class QVCaptureEffect
{
	public String src;   					//--路径值
    public int ZOrder;
    
    public QVCaptureEffect(){
    	src = null;
    	ZOrder = 0;
    }
}
