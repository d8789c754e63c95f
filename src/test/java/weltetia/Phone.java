package weltetia;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nokia.mid.ui.FullCanvas;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Before;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.log.Logger;

/**
 * Starts the MIDlet in MicroEmulator's headless mode, with a fresh record store, before each test,
 * and drives it as a user does: keys on the table, commands and list choices on the screens.
 */
public abstract class Phone {

	WelteTiaMIDlet midlet;
	MeterCanvas table;

	@Before
	public void start() {
		// This flag loads the MIDlet with the test's class loader, so the static instance fields
		// are the ones the tests read.
		start(new String[] {"--usesystemclassloader", "weltetia.WelteTiaMIDlet"});
	}

	/** Starts the MIDlet with MicroEmulator's arguments, such as a device of another size. */
	void start(String[] arguments) {
		Logger.setLocationEnabled(false);
		Headless.main(arguments);
		midlet = WelteTiaMIDlet.instance;
		table = MeterCanvas.instance;
		// The table is the first screen after every start.
		assertSame(table, current());
	}

	/** Ends the last MIDlet, so that the next start does not save it into its fresh record store. */
	@After
	public void stop() {
		WelteTiaMIDlet.instance.quit();
	}

	/** The screen on the display once every screen change asked for so far has landed. */
	Displayable shown() {
		CountDownLatch done = new CountDownLatch(1);
		// callSerially runs only after the events queued before it, so every earlier setCurrent
		// has landed. After 5 seconds the assert fails.
		Display.getDisplay(midlet).callSerially(done::countDown);
		try {
			assertTrue(done.await(5, TimeUnit.SECONDS));
		} catch (InterruptedException e) {
			fail();
		}
		return Display.getDisplay(midlet).getCurrent();
	}

	/** The screen that takes the next input: an alert on the display is waited out first. */
	Displayable current() {
		long end = System.currentTimeMillis() + 5000;
		// An alert leaves on its own timeout. If one is still up after 5 seconds, the alert itself
		// is returned.
		while (shown() instanceof Alert && System.currentTimeMillis() < end)
			Thread.yield();
		return shown();
	}

	void key(int code) {
		// The key is pressed and then released, because some keys act only while held, such as *
		// and 1 on the table.
		table.keyPressed(code);
		table.keyReleased(code);
	}

	/** Volby on the table, then the item of its menu. */
	void menu(String item) {
		key(FullCanvas.KEY_SOFTKEY1);
		choose(item);
	}

	void command(Command command) {
		// The table listens to the commands of every screen, whichever screen is shown.
		table.commandAction(command, current());
	}

	void choose(String item) {
		choose(table, item);
	}

	/** Selects the item in the list on the screen, as the select key does. */
	void choose(CommandListener listener, String item) {
		int index = items().indexOf(item);
		// A missing item fails with the list of the items that are there.
		assertTrue(item + " not in " + items(), index >= 0);
		List list = (List) current();
		list.setSelectedIndex(index, true);
		listener.commandAction(List.SELECT_COMMAND, list);
	}

	/** Types the text into the text box on the screen and confirms it. */
	void enter(String text) {
		((TextBox) current()).setString(text);
		command(WelteTiaMIDlet.okCommand);
	}

	/** The items of the list on the screen. */
	java.util.List<String> items() {
		List list = (List) current();
		java.util.List<String> items = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++)
			items.add(list.getString(i));
		return items;
	}

	String alert() {
		return ((Alert) shown()).getString();
	}

	/** What a registered copy has: the test's own call sets it. */
	void register() {
		midlet.registrationKey = WelteTiaMIDlet.DEMO_KEY;
		midlet.saveRegistration();
		midlet.loadDrinkList();
	}

	/** The time of the table row on the screen. */
	String time(int row) {
		// There are 48 half-hour slots, so row numbers wrap past midnight.
		return WelteTiaMIDlet.formatTime((midlet.startHour + row) % 48, false);
	}

	/** The text that the table draws highlighted: the time of the cursor row. */
	String cursor() {
		for (String text : texts(table::paint))
			if (text.startsWith("["))
				return text.substring(1, text.length() - 1);
		// Null when nothing is drawn highlighted.
		return null;
	}

	/** The texts that the canvas draws, in drawing order; a highlighted one in brackets. */
	java.util.List<String> texts(Consumer<Graphics> painter) {
		java.util.List<String> texts = new ArrayList<String>();
		J2SEMutableImage image = new J2SEMutableImage(table.getWidth(), table.getHeight());
		Graphics2D awt = ((BufferedImage) image.getImage()).createGraphics();
		awt.setClip(0, 0, image.getWidth(), image.getHeight());
		painter.accept(new J2SEDisplayGraphics(awt, image) {
			public void drawString(String text, int x, int y, int anchor) {
				// Any text drawn in white counts as highlighted, not only the cursor row.
				texts.add(getColor() == WelteTiaMIDlet.whiteColor ? "[" + text + "]" : text);
			}
		});
		return texts;
	}
}
