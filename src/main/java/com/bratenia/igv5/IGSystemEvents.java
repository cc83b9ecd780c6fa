/*
 * Event type and id codes that go with two int arguments to the native PostEventToEngine; the
 * wallpaper engine sends touch and scroll-offset input this way.
 */
package com.bratenia.igv5;

public class IGSystemEvents 
{
	public static final char IGV5ET_INPUT      = 0x0002;
	
	public static final char IGV5EID_KEYDOWN    =       0x0001;
	public static final char IGV5EID_KEYUP      =       0x0002;
	public static final char IGV5EID_BEGINTOUCH =   	0x0010;
	public static final char IGV5EID_TOUCH    	=  		0x0011;
	public static final char IGV5EID_ENDTOUCH   = 		0x0012;

	public static final char IGV5EID_LWBOUNDSCHANGED	= 0x4001;
	
	
	public static native void PostEventToEngine(char wType, char wId,int nArg1,int nArg2);
}
