/*
 * Bridges Java and the native library: it loads the library, declares the native entry points Java
 * calls for lifecycle, touch, flush and byte-buffer replies, and holds the private static
 * callbacks native code calls. Those callbacks forward to one of three listeners set through
 * setListener1, setListener2 and setListener3, and each one dereferences its listener, so the
 * matching listener must be registered before native code calls it. The four static size fields
 * are shared: userLcdSize writes the pixel size, jcrun reads the device size for jcOnStart, and
 * GLGameSurfaceView reads both to scale touches.
 */
package com.jc;

public class jccvt
{
	static
	{
		// Runs once when the class is first used, so the native methods are bound before any of
		// them is called.
		System.loadLibrary("jccvt");
	}

	/**
	 * Screen size in device pixels; jcrun passes its larger and smaller side to jcOnStart, and
	 * touch scaling divides by it.
	 */
	public static int nDeviceHeight;
	public static int nDeviceWidth;
	/**
	 * Native frame size, written by userLcdSize; touch coordinates are scaled into this range.
	 */
	public static int nPixelHeight;
	public static int nPixelWidth;

	public static native void jcSetupView(int w, int h);
	public static native void jcOnStart(int w, int h);
	public static native void jcOnPause();
	public static native void jcOnResume();
	public static native void jcOnDestroy();
	
	public static native void jcOnFlushLcd();
	public static native void jcOnTouchEvent(int evt, int x, int y);
	public static native void jcOnFeedback(int evt);
	public static native void jcOnPurchase(int evt, int type);

	/**
	 * These carry replies for knlGetSystemProperty, knlGetResource and userGetPathName back to
	 * native code as bytes plus their length.
	 */
	public static native void jcGetSystemProperty(byte[] data, int size);
	public static native void jcGetResource(byte[] data, int size);
	public static native void jcGetPathName(byte[] name, int size);
	
	// The private static methods below are called from native code
	public interface Event1Listener
	{
		public void userPurchase(String pcode, int price);
	}
	/**
	 * Stays null until setListener1 is called, and userPurchase dereferences it without a check.
	 */
	private static Event1Listener evt1listener = null;
	public static void setListener1(Event1Listener l)
	{
		evt1listener = l;
	}
	
	private static void userPurchase(String pcode, int price)
	{
		evt1listener.userPurchase(pcode, price);
	}
	
	public interface Event2Listener
	{
		public int knlGetTotalMemory();
		public int knlGetFreeMemory();
		public int knlGetSystemProperty(String key);
		public int knlGetResourceID(String fname);
		public int knlGetResource(String fname);
		public void phnCallPlace(String num);
		public void grpFlushLcd();
		public void mdaClipFree(int id);
		public void mdaClipAllocPlayer(int id, String fname);
		public void mdaClipFreePlayer(int id);
		public void mdaClipPlay(int id, int loop);
		public void mdaClipStop(int id);
		public void mdaClipVolume(int id, int vol);
		public void mdaVibrate(int vk);
		public int fsTotalSpace();
		public int fsAvailableSpace();
		public void userGetPathName();
	}
	/**
	 * Receives the memory, property, asset, call, flush, media, storage and path callbacks; jcrun
	 * implements this interface.
	 */
	private static Event2Listener evt2listener = null;
	public static void setListener2(Event2Listener l)
	{
		evt2listener = l;
	}
	
	private static int knlGetTotalMemory()
	{
		return evt2listener.knlGetTotalMemory();
	}
	
	private static int knlGetFreeMemory()
	{
		return evt2listener.knlGetFreeMemory();
	}
	
	/**
	 * The int returned is only a status; the property value itself goes back through
	 * jcGetSystemProperty.
	 */
	private static int knlGetSystemProperty(String key)
	{
		return evt2listener.knlGetSystemProperty(key);
	}
	
	private static int knlGetResourceID(String fname)
	{
		return evt2listener.knlGetResourceID(fname);
	}
	
	private static int knlGetResource(String fname)
	{
		return evt2listener.knlGetResource(fname);
	}
	
	private static void phnCallPlace(String num)
	{
		evt2listener.phnCallPlace(num);
	}
	
	private static void grpFlushLcd()
	{
		evt2listener.grpFlushLcd();
	}
	
	private static void mdaClipFree(int id)
	{
		evt2listener.mdaClipFree(id);
	}
	
	private static void mdaClipAllocPlayer(int id, String fname)
	{
		evt2listener.mdaClipAllocPlayer(id, fname);
	}
	
	private static void mdaClipFreePlayer(int id)
	{
		evt2listener.mdaClipFreePlayer(id);
	}
	
	private static void mdaClipPlay(int id, int loop)
	{
		evt2listener.mdaClipPlay(id, loop);
	}
	
	private static void mdaClipStop(int id)
	{
		evt2listener.mdaClipStop(id);
	}
	
	private static void mdaClipVolume(int id, int vol)
	{
		evt2listener.mdaClipVolume(id, vol);
	}
	
	private static void mdaVibrate(int vk)
	{
		evt2listener.mdaVibrate(vk);
	}
	
	private static int fsTotalSpace()
	{
		return evt2listener.fsTotalSpace();
	}
	
	private static int fsAvailableSpace()
	{
		return evt2listener.fsAvailableSpace();
	}
	
	private static void userGetPathName()
	{
		evt2listener.userGetPathName();
	}
	/**
	 * The only callback handled here without a listener; it stores the native frame size that
	 * touch scaling uses.
	 */
	private static void userLcdSize(int w, int h)
	{
		nPixelWidth = w;
		nPixelHeight = h;
	}
	
	public interface Event3Listener
	{
		public void openKakaolink();
		public void openStoreFeedback(int id);
		public void sendPurchaseLog(String udid, String mdn, int appId, String pcode);
	}
	/**
	 * Stays null until setListener3 is called; the three callbacks below dereference it without a
	 * check.
	 */
	private static Event3Listener evt3listener = null;
	public static void setListener3(Event3Listener l)
	{
		evt3listener = l;
	}
	
	private static void openKakaolink()
	{
		evt3listener.openKakaolink();
	}
	private static void openStoreFeedback(int id)
	{
		evt3listener.openStoreFeedback(id);
	}
	
	private static void sendPurchaseLog(String udid, String mdn, int appId, String pcode)
	{
		evt3listener.sendPurchaseLog(udid, mdn, appId, pcode);
	}
}
