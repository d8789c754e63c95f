/*
 * Stand-in for the Nokia UI class com.nokia.mid.ui.FullCanvas, which no registry serves. It is a
 * plain MIDP Canvas in full-screen mode, so the soft keys reach keyPressed, with the Nokia key
 * codes that the program uses.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Unlike Nokia's FullCanvas, which throws, addCommand is not refused here.
 */
public abstract class FullCanvas extends Canvas {

	public static final int KEY_SOFTKEY1 = -6;
	public static final int KEY_SOFTKEY2 = -7;
	public static final int KEY_SOFTKEY3 = -5;
	public static final int KEY_SEND = -10;

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
