package weltetia;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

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
		Logger.setLocationEnabled(false);
		Headless.main(new String[] {"--usesystemclassloader", "weltetia.WelteTiaMIDlet"});
		midlet = WelteTiaMIDlet.instance;
		table = MeterCanvas.instance;
		assertSame(table, current());
	}

	/** The screen shown once every screen change asked for so far has landed. */
	Displayable current() {
		CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(midlet).callSerially(done::countDown);
		try {
			assertTrue(done.await(5, TimeUnit.SECONDS));
		} catch (InterruptedException e) {
			fail();
		}
		return Display.getDisplay(midlet).getCurrent();
	}

	void key(int code) {
		table.keyPressed(code);
		table.keyReleased(code);
	}

	void command(Command command) {
		table.commandAction(command, current());
	}

	void choose(String item) {
		choose(table, item);
	}

	/** Selects the item in the list on the screen, as the select key does. */
	void choose(CommandListener listener, String item) {
		List list = (List) current();
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).equals(item)) {
				list.setSelectedIndex(i, true);
				listener.commandAction(List.SELECT_COMMAND, list);
				return;
			}
		}
		fail(item + " not in " + list.getTitle());
	}

	/** Types the text into the text box on the screen and confirms it. */
	void enter(String text) {
		((TextBox) current()).setString(text);
		command(WelteTiaMIDlet.okCommand);
	}

	/** The texts that the canvas draws, in drawing order. */
	java.util.List<String> texts(Consumer<Graphics> painter) {
		java.util.List<String> texts = new ArrayList<String>();
		J2SEMutableImage image = new J2SEMutableImage(table.getWidth(), table.getHeight());
		painter.accept(new J2SEDisplayGraphics(((BufferedImage) image.getImage()).createGraphics(), image) {
			public void drawString(String text, int x, int y, int anchor) {
				texts.add(text);
			}
		});
		return texts;
	}
}
