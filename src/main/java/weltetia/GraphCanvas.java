/*
 * Draws a scrollable, zoomable line graph of the integer series midlet.levels on a square grid,
 * with value labels on the left, time labels below, direction arrows and optional soft-key labels,
 * and lets the user pan it or trace single samples with a blinking cursor. The view is held in
 * startIndex (first sample shown), scrollRow (rows scrolled up) and the zoom factor, which sets
 * both how many samples share one column and valueScale. Key handlers and zoom methods change
 * these values, then updateMoveFlags recomputes the allowed moves and repaint redraws. paint
 * records the cursor's pixel position, and the blink thread in run reads it to repaint only the
 * cursor area; that thread waits on this object's monitor and is woken by notify from tracing,
 * moving, pausing and stopping. Arrow keys do nothing until setStartPosition enables input, and
 * pauseTracing disables it again.
 */
package weltetia;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

class GraphCanvas extends FullCanvas implements CommandListener,
		Runnable, UiStrings {
	
	private static final int pointerStep = 2; // hour labels on every second step

	/**
	 * Pixel size of one arrow icon; the same height is also reserved below the time labels for the
	 * arrow row (see getGraphBottomY).
	 */
	private static final int iconSize = 7;

	/**
	 * run toggles cursorVisible once per interval, so a full on/off blink takes twice this long.
	 */
	private static final int blinkIntervalMs = 500;

	/**
	 * The cursor square drawn in drawGraphLine is this many pixels wide, at cursorX - 2; run
	 * repaints an area twice this size centred on the cursor point.
	 */
	private static final int cursorHalfSize = 4;

	private WelteTiaMIDlet midlet;

	/**
	 * Receives the send and soft keys while input is disabled, and the back command in the idle
	 * state.
	 */
	private MeterCanvas controls;

	private static final int stateIdle = 0;

	private static final int stateOptions = 1;

	/**
	 * Decides how commandAction reads a command: idle means this canvas is shown, options means
	 * optionsList is shown.
	 */
	private int screenState = stateIdle;

	private List optionsList;

	/**
	 * Width of the left column of value labels, which is where the grid starts.
	 */
	private int labelWidth;

	/**
	 * One grid cell in pixels, used both as column width and as row height, so cells are square.
	 */
	private int columnWidth;

	private int visibleColumns;

	private int visibleRows;

	/**
	 * Index into midlet.levels of the sample at the left edge; it is kept even after zooming and
	 * setStartPosition so hour labels line up.
	 */
	private int startIndex;

	/**
	 * Offset of the traced sample from startIndex, so the traced value is levels[startIndex +
	 * cursorIndex].
	 */
	private int cursorIndex;

	/**
	 * Rows scrolled up: the bottom grid line shows (baseLevel + scrollRow) * valueScale, and every
	 * row above it adds valueScale.
	 */
	private int scrollRow;

	private int baseLevel;

	private boolean canMoveLeft;

	private boolean canMoveRight;

	private boolean canMoveUp;

	private boolean canMoveDown;

	/**
	 * Level units per grid row, zoomLevel * 100000; zooming out therefore halves both the
	 * horizontal and the vertical scale.
	 */
	private int valueScale;

	/**
	 * False until setStartPosition runs and again after pauseTracing; while false, keyPressed only
	 * forwards the send and soft keys.
	 */
	private boolean inputEnabled;

	/**
	 * -1 in cursorX or cursorY means no position is recorded, and run then repaints the whole
	 * canvas.
	 */
	private int cursorX = -1;

	private int cursorY = -1;

	private boolean cursorVisible;

	/** The thread for cursor blinking. */
	private Thread animationThread;

	/** Flags for pausing and stopping the cursor blinking thread. */
	private boolean paused, stopped;

	GraphCanvas() {
		midlet = WelteTiaMIDlet.instance;
		controls = MeterCanvas.instance;
		// computeLayout runs before updateMoveFlags because the flags depend on visibleColumns and
		// visibleRows.
		valueScale = midlet.zoomLevel * 100000;
		computeLayout();
		updateMoveFlags();
	}

	protected void keyPressed(int keyCode) {
		if (!inputEnabled) {
			switch (keyCode) {
			// process only send key and soft keys
			case FullCanvas.KEY_SEND:
			case FullCanvas.KEY_SOFTKEY2:
			case FullCanvas.KEY_SOFTKEY1:
			case FullCanvas.KEY_SOFTKEY3:
				// Falls through to the default break, so forwarded keys are not handled here as
				// well.
				controls.keyPressed(keyCode);
			default:
				break;
			}
			return;
		}
		// While the options list is on screen, key presses on this canvas are ignored.
		if (screenState != stateIdle) {
			return;
		}
		switch (keyCode) {
		case FullCanvas.KEY_SOFTKEY2:
		case FullCanvas.KEY_SOFTKEY3:
			commandAction(WelteTiaMIDlet.backCommand, this);
			return;
		case FullCanvas.KEY_SOFTKEY1:
			commandAction(WelteTiaMIDlet.optionsCommand, this);
			return;
		case '*':
			zoomOut();
			return;
		case '#':
			zoomIn();
			return;
		default:
			break;
		}
		// UP passes dy = -1, which raises scrollRow in moveCursor and so shows higher values.
		switch (getGameAction(keyCode)) {
		case UP:
			if (canMoveUp) {
				moveCursor(0, -1);
			}
			break;

		case DOWN:
			if (canMoveDown) {
				moveCursor(0, 1);
			}
			break;

		case LEFT:
			if (canMoveLeft) {
				moveCursor(-1, 0);
			}
			break;

		case RIGHT:
			if (canMoveRight) {
				moveCursor(1, 0);
			}
			break;

		default:
			break;
		}
	}

	protected void keyRepeated(int keyCode) {
		// Only directional keys auto-repeat; holding a soft key or '*' / '#' acts once.
		switch(getGameAction(keyCode)) {
		case UP:
		case DOWN:
		case LEFT:
		case RIGHT:
			keyPressed(keyCode);
		default:
			break;
		}
	}

	public void commandAction(Command command, Displayable d) {
		switch (screenState) {
		case stateIdle:
			if (command == WelteTiaMIDlet.optionsCommand) {
				// Rebuilt on each request so the trace entry shows the current state and the zoom
				// entries appear only when the factor can still change (zoomLevel stays 1, 2 or
				// 4).
				optionsList = new List(graphOptionsTitle, List.IMPLICIT);
				optionsList.append(
						midlet.tracing ? traceOffLabel : traceOnLabel, null);
				if (midlet.zoomLevel < 4) {
					optionsList.append(zoomOutLabel, null);
				}
				if (midlet.zoomLevel > 1) {
					optionsList.append(zoomInLabel, null);
				}
				optionsList.addCommand(WelteTiaMIDlet.backCommand);
				optionsList.setCommandListener(this);
				setScreen(stateOptions, optionsList);
			} else if (command == WelteTiaMIDlet.backCommand) {
				controls.commandAction(command, this);
			}
			break;

		case stateOptions:
			// SELECT_COMMAND comes from choosing an entry of the implicit list; any other command,
			// in practice back, discards the list.
			if (command == List.SELECT_COMMAND) {
				onOptionSelected(optionsList.getString(optionsList
						.getSelectedIndex()));
			} else {
				optionsList = null;
				setScreen(stateIdle, this);
			}
			break;

		default:
			break;
		}
	}

	private void onOptionSelected(String option) {
		// Entries are matched by reference (==) to the same label constants that commandAction
		// appended.
		if (option == traceOnLabel) {
			startTracing(0);
		} else if (option == traceOffLabel) {
			stopTracing();
		} else if (option == zoomOutLabel) {
			zoomOut();
		} else if (option == zoomInLabel) {
			zoomIn();
		}
		// Always returns to the graph, whatever was chosen.
		setScreen(stateIdle, this);
	}

	private void zoomOut() {
		if (midlet.zoomLevel < 4) {
			midlet.zoomLevel = midlet.zoomLevel << 1;
			valueScale = midlet.zoomLevel * 100000;
			// valueScale is already doubled here, so getMaxVisibleValue is in the new rows; e.g.
			// scrollRow 5, visibleRows 10, max 3 gives max(0, 5 - 10 - 3) = 0.
			if (scrollRow > 0) {
				scrollRow = Math.max(0, scrollRow - visibleRows
						- getMaxVisibleValue());
			}
			int maxStart = getMaxStartIndex();
			if (startIndex > maxStart) {
				// Shifting cursorIndex by the same amount keeps the traced sample fixed; e.g.
				// visibleColumns 10 at zoom 4 gives maxStart 8, so startIndex 20 becomes 8 and
				// cursorIndex grows by 12.
				cursorIndex += startIndex - maxStart;
				startIndex = maxStart;
			}
			// An odd start moves one sample left while the cursor moves one right, so startIndex +
			// cursorIndex is unchanged.
			if (startIndex % pointerStep != 0) {
				--startIndex;
				++cursorIndex;
			}
			ensureCursorVisible();
			updateMoveFlags();
			repaint();
		}
	}

	private void zoomIn() {
		if (midlet.zoomLevel > 1) {
			midlet.zoomLevel = midlet.zoomLevel >> 1;
			valueScale = midlet.zoomLevel * 100000;
			// If the cursor now lies past the narrower window, the window moves right; e.g.
			// visibleColumns 10 going from zoom 4 to 2, startIndex 0, cursorIndex 30: startIndex
			// becomes 10 and cursorIndex 20, still sample 30.
			if (cursorIndex > visibleColumns * midlet.zoomLevel) {
				startIndex += Math.min(cursorIndex - visibleColumns
						* midlet.zoomLevel, getMaxStartIndex());
				cursorIndex = Math.min(visibleColumns * midlet.zoomLevel,
						48 - startIndex
								- 1);
			}
			if (startIndex % pointerStep != 0) {
				++startIndex;
				--cursorIndex;
			}
			ensureCursorVisible();
			updateMoveFlags();
			repaint();
		}
	}

	private void startTracing(int index) {
		midlet.tracing = true;
		cursorIndex = index;
		ensureCursorVisible();
		updateMoveFlags();
		// The blink thread is created on first use; afterwards it only needs waking from its
		// indefinite wait.
		if (animationThread == null) {
			animationThread = new Thread(this);
			animationThread.start();
		} else {
			// restart animation
			synchronized (this) {
				notify();
			}
		}
		repaint();
	}

	private void stopTracing() {
		midlet.tracing = false;
		// Clearing the position makes run repaint the whole canvas until paint records a new
		// cursor point.
		cursorY = cursorX = -1;
		updateMoveFlags();
		repaint();
	}

	public void run() {
		// stopped is checked only here, so stopAnimation must also notify to free the thread from
		// a wait.
		while (!stopped) {
			if (midlet.tracing && !paused) {
				cursorVisible = !cursorVisible;
				if (cursorX != -1 && cursorY != -1) {
					repaint(cursorX - cursorHalfSize, cursorY - cursorHalfSize,
							cursorHalfSize * 2, cursorHalfSize * 2);
				} else {
					repaint();
				}
				try {
					synchronized (this) {
						// A notify ends this wait early; moveCursor uses that to show the cursor
						// right after a move.
						wait(blinkIntervalMs);
					}
				} catch (InterruptedException e) {
					// continue
				}
			} else {
				// wait until resumed
				try {
					synchronized (this) {
						// Waits without timeout until startTracing, moveCursor, pauseTracing or
						// stopAnimation calls notify.
						wait();
					}
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/**
	 * position is an absolute index into levels; e.g. position 13 with maxStart 28 gives
	 * startIndex 12 and cursor offset 1, while position 40 gives startIndex 28 and offset 12.
	 */
	void setStartPosition(int position) {
		startIndex = Math.min(position, getMaxStartIndex());
		if (startIndex % pointerStep != 0) {
			--startIndex;
		}
		if (midlet.tracing) {
			// Clears the pause left by pauseTracing so the blink loop runs again.
			paused = false;
			startTracing(position - startIndex);
		} else {
			updateMoveFlags();
			repaint();
		}
		inputEnabled = true;
	}

	synchronized void pauseTracing() {
		if (midlet.tracing) {
			// pause cursor blinking
			synchronized (this) {
				paused = true;
				// Wakes run from its timed wait so it sees paused and enters the indefinite wait.
				notify();
			}
		}
		inputEnabled = false;
	}

	void stopAnimation() {
		if (animationThread != null) {
			// stop it
			synchronized (this) {
				stopped = true;
				notify();
			}
		}
	}

	/**
	 * Depends on the table font and the canvas size, so the derived fields go stale if either
	 * changes until this runs again.
	 */
	void computeLayout() {
		labelWidth = midlet.tableFont().stringWidth("0.0") + 2;
		// A column fits a two-digit label plus two pixels.
		columnWidth = midlet.tableFont().stringWidth("00") + 2;
		visibleColumns = (getWidth() - labelWidth) / columnWidth;
		visibleRows = getGraphBottomY() / columnWidth;
	}

	protected void paint(Graphics g) {
		g.setFont(midlet.tableFont());
		// clear background
		g.setColor(WelteTiaMIDlet.backgroundColor);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(WelteTiaMIDlet.textColor);
		// Called in stacking order: the graph line covers the grid, and arrows and soft keys are
		// drawn last.
		drawGrid(g);
		drawValueLabels(g);
		drawGraphLine(g);
		drawMoveArrows(g);
		drawSoftKeys(g);
	}

	private void drawGrid(Graphics g) {
		// draw horizontal lines
		g.setStrokeStyle(Graphics.DOTTED);
		g.setColor(WelteTiaMIDlet.grayColor);
		int y = getGraphBottomY();
		// visibleRows + 1 lines so that both the bottom and the top edge of the last row are
		// drawn.
		for (int i = 0; i < visibleRows + 1; ++i) {
			g.drawLine(labelWidth, y, getWidth(), y);
			y -= columnWidth;
		}
		// draw vertical lines
		int x = labelWidth, height = getGraphBottomY();
		for (int i = 0; i <= visibleColumns; ++i) {
			g.drawLine(x, 0, x, height);
			x += columnWidth;
		}
		g.setStrokeStyle(Graphics.SOLID);
		g.setColor(WelteTiaMIDlet.textColor);
	}

	private void drawValueLabels(Graphics g) {
		// horizontal labels - hours
		int hour = (midlet.startHour + startIndex) % 48;
		// An odd sample index makes column 1 and rounds hour up by one, so the first label sits
		// one column to the right.
		int column = hour % pointerStep;
		hour += column;
		for (; column <= visibleColumns; ++column) {
			if (hour % 2 == 0) {
				String label = WelteTiaMIDlet.formatTime(hour, true);
				// The label at column 0 is skipped when both it and the bottom value label are
				// more than one character, since they would collide at the left edge.
				if (column != 0
						|| label.length() <= 1
						|| WelteTiaMIDlet.formatValue(
								(baseLevel + scrollRow) * valueScale, 6, 1,
								false).length() <= 1) {
					int width = midlet.tableFont().stringWidth(label);
					g.drawString(label, labelWidth - width / 2 + columnWidth
							* column, getGraphBottomY()
							+ 2, Graphics.LEFT
							| Graphics.TOP);
				}
			}
			// Each column spans zoomLevel samples, so at zoom 2 or 4 every column gets a label and
			// at zoom 1 every second one.
			hour = (hour + midlet.zoomLevel) % 48;
		}

		// vertical labels - promille values
		int y = getGraphBottomY()
				+ 2
				- midlet.tableFont().getHeight() / 2;
		int row = 0;
		for (; y >= 0; y -= columnWidth) {
			String label = WelteTiaMIDlet.formatValue(
					(baseLevel + scrollRow + row++) * valueScale, 6, 1, false);
			// Labels longer than three characters keep only their first two.
			if (label.length() > 3) {
				label = label.substring(0, 2);
			}
			g.drawString(label, 0, y, Graphics.LEFT | Graphics.TOP);
		}
	}

	private void drawGraphLine(Graphics g) {
		// first point of the line
		int start = startIndex, index = start;
		// The zero level lies scrollRow rows below the visible bottom; the long multiply avoids
		// int overflow before the division.
		int baseY = getGraphBottomY() + scrollRow * columnWidth;
		int x1 = labelWidth;
		int y1 = baseY - (int) ((long) midlet.levels[index]
				* columnWidth / valueScale);
		// cursor mark
		if (midlet.tracing) {
			cursorX = x1;
			cursorY = y1;
		}
		// check for border run-out
		if (y1 == baseY) {
			y1--;
		}
		
		// Keeps the line inside the graph, right of the label column and down to the bottom grid
		// line.
		g.setClip(labelWidth, 0, getWidth() - labelWidth,
				getGraphBottomY() + 1);

		// draw all steps
		g.setColor(WelteTiaMIDlet.redColor);
		// A window of visibleColumns + 1 columns holds zoomLevel samples per column; the loop also
		// stops at the last sample.
		int step = 1, last = (visibleColumns + 1) * midlet.zoomLevel;
		for (; step <= last && index + 1 < midlet.levels.length; ++step) {
			++index;
			int y2 = baseY
					- (int) ((long) midlet.levels[index] * columnWidth / valueScale);
			int x2 = x1 + columnWidth / midlet.zoomLevel;
			// check for uneven zoom
			if (step % midlet.zoomLevel == 0) {
				x2 += columnWidth % midlet.zoomLevel;
			}
			
			// add cursor
			if (midlet.tracing && cursorIndex == step) {
				cursorX = x2;
				cursorY = y2;
			}

			if (y2 == baseY) {
				y2--;
			}
			g.drawLine(x1, y1, x2, y2);
			// thicken sloped segments
			if(y1 != y2) {
				g.drawLine(x1 + 1, y1, x2 + 1, y2);
			}
			
			x1 = x2;
			y1 = y2;
		}
		if (midlet.tracing) {
			int xx = cursorX - 2, yy = cursorY - 2;
			// Keeps the cursor square on screen by clamping it to the left, right, bottom and top
			// edges of the graph.
			if (xx < labelWidth) {
				xx = labelWidth - 1;
			} else if (getWidth() - xx < cursorHalfSize) {
				xx = getWidth() - cursorHalfSize + 1;
			}
			if (getGraphBottomY() - yy < cursorHalfSize) {
				yy = getGraphBottomY() - cursorHalfSize + 1;
			} else if (yy < 0) {
				yy = 0;
			}
			if (cursorVisible) {
				g.setColor(WelteTiaMIDlet.blueColor);
				g.fillRect(xx, yy, cursorHalfSize, cursorHalfSize);
				g.setColor(WelteTiaMIDlet.backgroundColor);
				g.drawRect(xx, yy, cursorHalfSize, cursorHalfSize);
				g.setColor(WelteTiaMIDlet.redColor);
			}
			// The value box goes to the top right, 8 pixels from the right edge, and moves to the
			// bottom of the graph if it would cover the cursor.
			String label = WelteTiaMIDlet.formatTime(
					(midlet.startHour + startIndex + cursorIndex)
							% 48, false)
					+ " = "
					+ WelteTiaMIDlet.formatValue(midlet.levels[startIndex
							+ cursorIndex], 6, 3, true);
			int width = midlet.tableFont().stringWidth(label);
			int x = getWidth() - width - 8;
			int y = 2;
			int w = width + 4;
			int h = midlet.tableFont().getHeight() + 4;
			if (xx + cursorHalfSize > x && yy - cursorHalfSize < y + h) {
				y = getGraphBottomY() - h - 2;
			}
			g.setColor(WelteTiaMIDlet.highlightColor);
			g.fillRect(x, y, w, h);
			g.setColor(WelteTiaMIDlet.textColor);
			g.drawRoundRect(x, y, w, h, 2, 2);
			g.drawString(label, x + 2, y
					+ 2 + 1, Graphics.LEFT | Graphics.TOP);
		}
		// restore drawing properties
		g.setClip(0, 0, getWidth(), getHeight());
		g.setColor(WelteTiaMIDlet.textColor);
	}

	private void drawMoveArrows(Graphics g) {
		// Width of the icons shown, plus one extra slot between horizontal and vertical arrows;
		// e.g. all four on a 128-pixel canvas gives 35 and x = 39, and the first icon is drawn at
		// 46.
		int iconsWidth = (canMoveLeft ? iconSize : 0)
				+ (canMoveRight ? iconSize : 0)
				+ (canMoveUp ? iconSize : 0)
				+ (canMoveDown ? iconSize : 0);
		if ((canMoveLeft || canMoveRight) && (canMoveUp || canMoveDown)) {
			iconsWidth += iconSize; // middle separator
		}
		// x starts one icon to the left because each icon advances x before it is drawn.
		int x = (getWidth() - iconsWidth) / 2 - iconSize;
		int y = getAreaHeight() - iconSize + 2;
		if (canMoveLeft) {
			x += iconSize;
			MeterCanvas.drawLeftRightArrow(g, x, y, true);
		}
		if (canMoveRight) {
			x += iconSize;
			MeterCanvas.drawLeftRightArrow(g, x, y, false);
		}
		x += iconSize; // spacing
		g.setColor(WelteTiaMIDlet.darkBlueColor);
		if (canMoveUp) {
			x += iconSize;
			MeterCanvas.drawUpDownArrow(g, x, y - 1, true);
		}
		if (canMoveDown) {
			x += iconSize;
			MeterCanvas.drawUpDownArrow(g, x, y - 1, false);
		}
		g.setColor(WelteTiaMIDlet.textColor);
	}

	private void drawSoftKeys(Graphics g) {
		if (midlet.expertMode) {
			return;
		}
		// Soft-key labels use their own font, so the table font is restored at the end for later
		// drawing.
		g.setFont(midlet.softKeyFont);
		// draw left softkey label
		g.drawString(WelteTiaMIDlet.optionsCommand.getLabel(), 0, getHeight()
				- midlet.softKeyFont.getHeight(), Graphics.LEFT | Graphics.TOP);
		// draw right softkey label
		String label = WelteTiaMIDlet.backCommand.getLabel();
		int width = midlet.softKeyFont.stringWidth(label);
		g.drawString(label, getWidth() - width, getHeight()
				- midlet.softKeyFont.getHeight(), Graphics.LEFT | Graphics.TOP);
		g.setFont(midlet.tableFont());
	}

	void updateMoveFlags() {
		canMoveLeft = startIndex > 0;
		canMoveRight = startIndex < getMaxStartIndex();
		// While tracing, vertical scrolling is never offered, because ensureCursorVisible moves
		// the view to the traced value instead.
		canMoveUp = !midlet.tracing && scrollRow < getMaxVisibleValue()
				- visibleRows;
		canMoveDown = !midlet.tracing && scrollRow > 0;
		// At the window edges the traced cursor may still move inside the window.
		if (midlet.tracing && !canMoveLeft) {
			canMoveLeft = cursorIndex > 0;
		}
		if (midlet.tracing && !canMoveRight) {
			canMoveRight = cursorIndex + 1 < visibleColumns * midlet.zoomLevel;
		}
		// The cursor cannot move past the last entry of levels, whatever the window allows.
		if (midlet.tracing
				&& cursorIndex + startIndex + 1 >= midlet.levels.length) {
			canMoveRight = false;
		}
	}
	
	private int getMaxVisibleValue() {
		// Highest level over the visible samples, in rows plus one; e.g. 350000 at valueScale
		// 100000 gives 4.
		int count = (visibleColumns + 1) * midlet.zoomLevel;
		int val = Integer.MIN_VALUE;
		for(int i = 0;i < count;++i) {
			if(i + startIndex < midlet.levels.length && midlet.levels[i + startIndex] > val)
				val = midlet.levels[i + startIndex];
		}
		return (val / valueScale) + 1;
	}

	private int getGraphBottomY() {
		// Leaves room below the graph for one line of time labels, a 2-pixel gap and the arrow
		// row.
		return getAreaHeight() - midlet.tableFont().getHeight()
				- 2 - iconSize;
	}

	private int getMaxStartIndex() {
		// This assumes 48 entries. It is 0 if visibleColumns * zoomLevel exceeds 48.
		return Math.max(0, 48 - visibleColumns * midlet.zoomLevel);
	}

	private int getAreaHeight() {
		int height = getHeight();
		if (!midlet.expertMode) {
			// Reserves the soft-key font height less 4 pixels; e.g. a 12-pixel font reserves 8.
			height -= midlet.softKeyFont.getHeight()
					- 4;
		}
		return height;
	}

	private void moveCursor(int dx, int dy) {
		if (!midlet.tracing) {
			// When not tracing, a horizontal move pans by one column (zoomLevel samples); the
			// upper bound comes from canMoveRight in keyPressed.
			startIndex += dx * midlet.zoomLevel;
			startIndex = Math.max(0, startIndex);
			scrollRow -= dy;
		} else {
			// The cursor moves inside the window while it stays inside the span, or moves left
			// while the offset is above 1 or the window is already at the start.
			if ((dx > 0 && cursorIndex + 1 < visibleColumns * midlet.zoomLevel)
					|| (dx < 0 && (cursorIndex - 1 > 0 || startIndex == 0))) {
				cursorIndex += dx;
				// check for both vertical and horiz movement - do not ensure change then
				if(dy == 0) {
					ensureCursorVisible();
				}
			} else {
				if (dx != 0) {
					startIndex += dx * midlet.zoomLevel;
					startIndex = Math.max(0,
							startIndex);
					// The window moved dx * zoomLevel samples, so the offset is corrected to leave
					// a net move of dx; e.g. zoom 2, start 10, cursor 19 becomes start 12, cursor
					// 18, sample 30.
					cursorIndex -= dx * midlet.zoomLevel - dx;
				}
				if(dy == 0) {
					ensureCursorVisible();
				}
			}
			scrollRow -= dy;
		}
		if (midlet.tracing) {
			// restart animation
			synchronized (this) {
				notify();
				// Hiding the cursor before run wakes makes its next toggle show it at once.
				cursorVisible = false;
			}
		}
		updateMoveFlags();
		repaint();
	}

	private void ensureCursorVisible() {
		int y = midlet.levels[startIndex + cursorIndex] / valueScale;
		if (y >= scrollRow && y < visibleRows + scrollRow) {
			// already visible
			return;
		}
		// Scrolls so the traced value's row becomes the top visible row; e.g. visibleRows 8 and
		// row 12 give scrollRow 5, showing rows 5 to 12.
		scrollRow = Math.max(0, y - visibleRows + 1);
	}

	private void setScreen(int state, Displayable screen) {
		// A negative state switches the display without changing screenState.
		if (state >= 0) {
			screenState = state;
		}
		Display.getDisplay(midlet).setCurrent(screen);
	}

}
