/*
 * Native engine entry points: call Init before UpdateAndRender frames, and Shutdown afterwards.
 */
package com.bratenia.igv5;

public class IGV5JNI 
{	
	public static native int Init(int nRamRequest, int nWidth, int nHeight);
	public static native int Shutdown();

	public static native void UpdateAndRender();
}
