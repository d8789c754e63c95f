/*
 * Checks the rules under the jobs one at a time: text cutting, the daily splash, time and number
 * formatting, the level curve, drink-line parsing, drink sorting, the graph trace at the table's
 * ends and the demo limit. Most tests set MIDlet fields and call its methods directly. Keys are
 * used only where the rule lives in the screens, on the fresh MIDlet that Phone has started.
 */
package weltetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.ui.FullCanvas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.List;

import org.junit.Test;

/** The rules that the jobs rest on. */
public class RulesTest extends Phone {

	@Test
	public void truncateToWidthKeepsTextThatFitsAndShortensTheRest() {
		Font font = midlet.tableFont();
		int width = font.stringWidth("3x Pivo");
		// A width equal to the text's own width keeps the text whole; the longer text is cut to
		// end in ... and still fits.
		assertEquals("3x Pivo", WelteTiaMIDlet.truncateToWidth("3x Pivo", font, width));
		String cut = WelteTiaMIDlet.truncateToWidth("3x Pivo,2x Vino", font, width);
		assertTrue(cut.endsWith("..."));
		assertTrue(font.stringWidth(cut) <= width);
	}

	@Test
	public void splashShowsOnTheFirstStartOfADay() {
		// The first MIDlet is quit so that the new ones load what it saved; one started on the
		// same day shows no splash, and one whose last date is set a year back does.
		midlet.quit();
		WelteTiaMIDlet sameDay = new WelteTiaMIDlet();
		sameDay.startApp();
		assertFalse(texts(MeterCanvas.instance::paint).contains("WelteTia"));
		sameDay.quit();
		WelteTiaMIDlet yearLater = new WelteTiaMIDlet();
		Calendar yearAgo = Calendar.getInstance();
		yearAgo.add(Calendar.YEAR, -1);
		yearLater.lastDate = yearAgo.getTime();
		yearLater.startApp();
		assertTrue(texts(MeterCanvas.instance::paint).contains("WelteTia"));
	}

	@Test
	public void editListTitleWrapsAtMidnight() {
		// Start slot 44 is 22:00; six -2 presses put the cursor on row 6, slot (44 + 6) % 48 = 2,
		// so the title is 01:00 - 01:30.
		midlet.startHour = 44;
		// Two entries make -3 open the row's entry list, whose title holds the half hour.
		for (int i = 0; i < 2; i++) {
			Drink drink = ((Drink) midlet.drinks.elementAt(0)).copy();
			drink.name += i;
			drink.hourIndex = 6;
			midlet.consumed.addElement(drink);
		}
		for (int i = 0; i < 6; i++)
			key(-2);
		key(-3);
		assertEquals("01:00 - 01:30", ((List) current()).getTitle());
	}

	@Test
	public void levelsRiseWithTheDrinksAndFallByTheBurnRate() {
		Drink beer = Drink.parse("Pivo;500;50");
		beer.hourIndex = 1;
		beer.count = 1;
		midlet.consumed.addElement(beer);
		// A 500 ml drink of 50 at slot 1 leaves slot 1 at 0 and raises slot 2 to 367500. Each
		// later slot falls by 110250, giving 257250, 147000 and 36750, and slot 6 stays at 0
		// rather than going below.
		midlet.computeLevels();
		assertEquals(0, midlet.levels[1]);
		assertEquals(367500, midlet.levels[2]);
		assertEquals(257250, midlet.levels[3]);
		assertEquals(36750, midlet.levels[5]);
		assertEquals(0, midlet.levels[6]);
		midlet.male = false;
		// Setting male to false raises the same drink to 455000.
		midlet.computeLevels();
		assertEquals(455000, midlet.levels[2]);
	}

	@Test
	public void formatValueKeepsTheFirstDecimals() {
		// The arguments are a value, its count of decimal digits and the decimals to show. 1234
		// with 3 is 1.234, shown as 1.23; 1500000 with 6 shows as 1.5, without trailing zeros. 5
		// with 3 is 0.005, shown as 0, or as 0.00 when the last flag is true; 12345 with 0
		// decimals shows as 12.
		assertEquals("1.23", WelteTiaMIDlet.formatValue(1234, 3, 2, false));
		assertEquals("1.5", WelteTiaMIDlet.formatValue(1500000, 6, 3, false));
		assertEquals("0", WelteTiaMIDlet.formatValue(5, 3, 2, false));
		assertEquals("0.00", WelteTiaMIDlet.formatValue(5, 3, 2, true));
		assertEquals("12", WelteTiaMIDlet.formatValue(12345, 3, 0, false));
	}

	@Test
	public void formatTimeShowsHalfHours() {
		// Slot 19 is nine and a half hours, 09:30, and slot 20 is 10:00; the short form gives the
		// hour alone.
		assertEquals("09:30", WelteTiaMIDlet.formatTime(19, false));
		assertEquals("10:00", WelteTiaMIDlet.formatTime(20, false));
		assertEquals("9", WelteTiaMIDlet.formatTime(19, true));
	}

	@Test
	public void drinkLinesParseOrAreRefused() {
		// A line is name;volume;per-mille, with the name trimmed. Lines with fewer fields, a
		// non-number, volume 0, per-mille above 1000, a blank name or a name over 25 letters are
		// refused; the 25-letter name is accepted.
		Drink beer = Drink.parse(" Pivo ;500;50");
		assertEquals("Pivo", beer.name);
		assertEquals(500, beer.volumeMl);
		assertEquals(50, beer.permille);
		assertNull(Drink.parse("Pivo;500"));
		assertNull(Drink.parse("Pivo"));
		assertNull(Drink.parse("Pivo;x;50"));
		assertNull(Drink.parse("Pivo;0;50"));
		assertNull(Drink.parse("Pivo;500;1001"));
		String name = "abcdefghijklmnopqrstuvwxy";
		assertNotNull(Drink.parse(name + ";500;50"));
		assertNull(Drink.parse(name + "z;500;50"));
		assertNull(Drink.parse(" ;500;50"));
	}

	@Test
	public void drinksSortByNameOrByUse() {
		register();
		((Drink) midlet.drinks.elementAt(2)).usage = 5;
		((Drink) midlet.drinks.elementAt(1)).usage = 1;
		// Vodka at index 2 has usage 5 and Vino at index 1 has usage 1; false sorts by use, most
		// first, and true sorts by name.
		assertEquals("[Vodka, Vino, Pivo]", names(midlet.getDrinks(false)));
		assertEquals("[Pivo, Vino, Vodka]", names(midlet.getDrinks(true)));
	}

	/**
	 * Turns a drink vector into the bracketed list of names that the asserts compare.
	 */
	static String names(Vector drinks) {
		java.util.List<String> names = new ArrayList<String>();
		for (int i = 0; i < drinks.size(); i++)
			names.add(((Drink) drinks.elementAt(i)).name);
		return names.toString();
	}

	@Test
	public void graphCursorStaysOnTheCurve() {
		// Row 47 is the last row; 60 presses of -4 leave the trace there, and zooming with # and *
		// keeps it there.
		key('9');
		menu("Graf");
		GraphCanvas graph = table.graphView;
		graph.keyPressed(FullCanvas.KEY_SOFTKEY1);
		assertEquals(Arrays.asList(UiStrings.traceOnLabel, UiStrings.zoomOutLabel), items());
		choose(graph, UiStrings.traceOnLabel);
		for (int i = 0; i < 60; i++)
			graph.keyPressed(-4);
		assertTrue(texts(graph::paint).contains(time(47) + " = 0.000"));
		graph.keyPressed('#');
		assertEquals(1, midlet.zoomLevel);
		graph.keyPressed('*');
		assertTrue(texts(graph::paint).contains(time(47) + " = 0.000"));
		graph.keyPressed(FullCanvas.KEY_SOFTKEY2);
		// From row 0, -3 leaves the trace on row 0.
		key('0');
		menu("Graf");
		assertTrue(texts(graph::paint).contains(time(0) + " = 0.000"));
		graph.keyPressed(-3);
		assertTrue(texts(graph::paint).contains(time(0) + " = 0.000"));
	}

	@Test
	public void demoCopyDoesNotEditTheDrinkDatabase() {
		menu("Data nápojů");
		choose("Přidat nápoj");
		assertEquals("Demo verze tuto funkci nepodporuje.", alert());
		// The demo list holds one drink, and adding to it is refused.
		assertEquals(1, midlet.drinks.size());
	}
}
