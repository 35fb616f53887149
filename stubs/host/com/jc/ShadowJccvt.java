/*
 * Stand-in for the native engine libjccvt, which is not in this repo: a Robolectric shadow of
 * com.jc.jccvt, named in robolectric.properties. It skips System.loadLibrary, records every native
 * call with its arguments (byte arrays as text), answers jcOnStart through userLcdSize as the engine
 * does, and lets a run call the engine's callbacks into Java.
 */
package com.jc;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(jccvt.class)
public class ShadowJccvt {

	/** Every native call so far, as "name(arg,arg)". */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Robolectric runs this in place of jccvt's whole static initializer, so none of it runs, not
	 * only the library load.
	 */
	@Implementation
	protected static void __staticInitializer__() {
	}

	private static void record(String name, Object... args) {
		StringBuilder sb = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			Object a = args[i];
			sb.append(i > 0 ? "," : "").append(a instanceof byte[] ? new String((byte[]) a, StandardCharsets.UTF_8) : a);
		}
		calls.add(sb.append(')').toString());
	}

	/** The engine calls one of jccvt's private static callbacks by name, as the native side does. */
	public static Object engineCalls(String name, Object... args) throws Exception {
		for (Method m : jccvt.class.getDeclaredMethods()) {
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				return m.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	@Implementation
	protected static void jcSetupView(int w, int h) {
		record("jcSetupView", w, h);
	}

	@Implementation
	protected static void jcOnStart(int w, int h) throws Exception {
		record("jcOnStart", w, h);
		engineCalls("userLcdSize", w, h);
	}

	@Implementation
	protected static void jcOnPause() {
		record("jcOnPause");
	}

	@Implementation
	protected static void jcOnResume() {
		record("jcOnResume");
	}

	@Implementation
	protected static void jcOnDestroy() {
		record("jcOnDestroy");
	}

	@Implementation
	protected static void jcOnFlushLcd() {
		record("jcOnFlushLcd");
	}

	@Implementation
	protected static void jcOnTouchEvent(int evt, int x, int y) {
		record("jcOnTouchEvent", evt, x, y);
	}

	@Implementation
	protected static void jcOnFeedback(int evt) {
		record("jcOnFeedback", evt);
	}

	@Implementation
	protected static void jcOnPurchase(int evt, int type) {
		record("jcOnPurchase", evt, type);
	}

	@Implementation
	protected static void jcGetSystemProperty(byte[] data, int size) {
		record("jcGetSystemProperty", data, size);
	}

	@Implementation
	protected static void jcGetResource(byte[] data, int size) {
		record("jcGetResource", data, size);
	}

	@Implementation
	protected static void jcGetPathName(byte[] name, int size) {
		record("jcGetPathName", name, size);
	}
}
