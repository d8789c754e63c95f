/*
 * Drives the program through Phone's helpers: each test goes from key presses on the table to
 * lists, text boxes and alerts and back, then checks what the table or graph paints and the fields
 * of the MIDlet. The helpers here build on Phone. add presses -4 on the table, then fills the
 * drink list and count box that follow. select ticks choice-group items before OK, and perMille
 * paints the table while * is held down. Several tests call register first, which loads the drink
 * list of a registered copy; the other tests use DEMO drink.
 */
package weltetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.ui.FullCanvas;

import java.util.Arrays;
import java.util.Date;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** One test a job of shared/jobs.md, driven through the keys and screens of the program. */
public class JobsTest extends Phone {

	/** The right key, a drink of the list and its count. */
	void add(String drink, String count) {
		key(-4);
		choose(drink);
		enter(count);
	}

	/** Selects the items of the choice on the form on the screen and confirms them. */
	void select(int... indexes) {
		for (int index : indexes)
			((ChoiceGroup) ((Form) current()).get(0)).setSelectedIndex(index, true);
		command(WelteTiaMIDlet.okCommand);
	}

	/** The per-mille values that the table shows while * is held. */
	java.util.List<String> perMille() {
		table.keyPressed('*');
		// The paint has to run between press and release, because releasing * brings back the
		// normal row texts, as starShowsThePerMilleOfEachRow checks afterwards.
		java.util.List<String> screen = texts(table::paint);
		table.keyReleased('*');
		return screen;
	}

	@Test
	public void startShowsTheTableAndTheSplash() {
		java.util.List<String> screen = texts(table::paint);
		// At start the cursor is on row 0, so the first text drawn is that row's time in brackets.
		assertEquals("[" + time(0) + "]", screen.get(0));
		assertTrue(screen.containsAll(Arrays.asList(time(1), "Volby", "Konec", "WelteTia", "verze 1.2 DEMO")));
		// Pressing 5 hides the splash; holding 1 shows it again only until the key is released.
		key('5');
		assertFalse(texts(table::paint).contains("WelteTia"));
		table.keyPressed('1');
		assertTrue(texts(table::paint).contains("WelteTia"));
		table.keyReleased('1');
		assertFalse(texts(table::paint).contains("WelteTia"));
	}

	@Test
	public void cursorMovesInTheTable() {
		// -2 moves the cursor one row down and -1 one row up, here from row 0 to 2 and back to 1.
		key(-2);
		key(-2);
		assertEquals(time(2), cursor());
		key(-1);
		assertEquals(time(1), cursor());
		// Each row draws one time and the table draws two more texts, so this counts the rows that
		// fit; 8 moves the cursor down by that many and 2 moves it back up.
		int rows = texts(table::paint).size() - 2;
		key('8');
		assertEquals(time(1 + rows), cursor());
		key('2');
		assertEquals(time(1), cursor());
		// 9 jumps to row 47, the last of the 48 half-hour rows, and 0 jumps to row 0.
		key('9');
		assertEquals(time(47), cursor());
		key('0');
		assertEquals(time(0), cursor());
		// The start moves 20 hours on, and # must still find the row of the current half hour from
		// the moved start.
		midlet.startHour = (midlet.startHour + 40) % 48;
		key('#');
		assertEquals(WelteTiaMIDlet.formatTime(WelteTiaMIDlet.timeToSlot(new Date(), false), false), cursor());
	}

	@Test
	public void drinksAreAddedToTheCursorRow() {
		register();
		add("Vino", "3");
		menu("Přidat nápoj");
		// The drink just added heads the add list.
		assertEquals("Vino", items().get(0));
		choose("Vino");
		enter("2");
		// 3 and 2 Vino on the same row merge into one 5x Vino entry; -2 then moves to the next row
		// for Pivo.
		key(-2);
		add("Pivo", "0");
		// A count of 0 is refused with an alert and the count box comes back; an empty entry there
		// returns to the drink list.
		assertEquals("Hodnota musí být větší než 1.", alert());
		enter("");
		choose("Pivo");
		enter("1");
		assertSame(table, current());
		assertTrue(texts(table::paint).containsAll(Arrays.asList("5x Vino", "Pivo")));
		// The two rows hold one entry each, 5x Vino and Pivo.
		assertEquals(2, midlet.consumed.size());
	}

	@Test
	public void rowEntriesAreEditedAndDeleted() {
		register();
		add("Pivo", "2");
		add("Vino", "1");
		// -3 opens the entries of the cursor row; once 2x Pivo becomes 4, the row is drawn as 4x
		// Pivo,Vino, with its entries joined by commas.
		key(-3);
		choose("2x Pivo");
		choose("Změnit");
		enter("4");
		assertTrue(texts(table::paint).contains("4x Pivo,Vino"));
		menu("Editovat");
		choose("Vino");
		choose("Smazat");
		// With only one entry left, -3 goes straight to that entry's actions.
		key(-3);
		assertEquals(Arrays.asList("Změnit", "Smazat"), items());
		choose("Smazat");
		key(-2);
		add("Pivo", "1");
		add("Vodka", "1");
		// Smazat vše in an entry's actions removes both Pivo and Vodka from the row, which leaves
		// nothing consumed, and the Volby menu then lacks Editovat.
		key(-3);
		choose("Vodka");
		choose("Smazat vše");
		assertEquals(0, midlet.consumed.size());
		key(FullCanvas.KEY_SOFTKEY1);
		assertFalse(items().contains("Editovat"));
	}

	@Test
	public void starShowsThePerMilleOfEachRow() {
		register();
		add("Pivo", "2");
		// Two Pivo go on row 0 and one Vodka on row 1. While * is held the rows show per-mille
		// with four decimals, and a level first shows one row after its drink, so row 0 is 0.0000.
		key(-2);
		add("Vodka", "1");
		assertTrue(perMille().containsAll(Arrays.asList(" 0.0000", " 0.7350", " 0.9187")));
		assertTrue(texts(table::paint).contains("2x Pivo"));
	}

	@Test
	public void graphDrawsTheCurveFromTheCursorRow() {
		key(-2);
		key(-2);
		add("DEMO drink", "1");
		// Graf opens table.graphView; its soft key 1 opens a menu that turns tracing on.
		menu("Graf");
		GraphCanvas graph = table.graphView;
		assertSame(graph, current());
		graph.keyPressed(FullCanvas.KEY_SOFTKEY1);
		choose(graph, UiStrings.traceOnLabel);
		// Tracing starts on the cursor row, time(2), where the drink just added still shows 0.000;
		// -4 moves the trace one half hour on, to 0.367.
		assertTrue(texts(graph::paint).contains(time(2) + " = 0.000"));
		graph.keyPressed(-4);
		assertTrue(texts(graph::paint).contains(time(3) + " = 0.367"));
		// Three * presses end at zoom level 4, where the menu offers zoom-in next to trace-off; #
		// then goes back to level 1.
		graph.keyPressed('*');
		graph.keyPressed('*');
		graph.keyPressed('*');
		assertEquals(4, midlet.zoomLevel);
		graph.keyPressed(FullCanvas.KEY_SOFTKEY1);
		assertEquals(Arrays.asList(UiStrings.traceOffLabel, UiStrings.zoomInLabel), items());
		choose(graph, UiStrings.zoomInLabel);
		graph.keyPressed('#');
		assertEquals(1, midlet.zoomLevel);
		graph.keyPressed(FullCanvas.KEY_SOFTKEY1);
		choose(graph, UiStrings.traceOffLabel);
		assertFalse(midlet.tracing);
		// Soft key 2 leaves the graph for the table.
		graph.keyPressed(FullCanvas.KEY_SOFTKEY2);
		assertSame(table, current());
		// The first instance is ended before the restart on a 320x240 device, where two * presses
		// reach level 4 and the graph draws Volby.
		midlet.quit();
		start(new String[] {"--usesystemclassloader", "--resizableDevice", "320", "240", "weltetia.WelteTiaMIDlet"});
		menu("Graf");
		table.graphView.keyPressed('*');
		table.graphView.keyPressed('*');
		assertEquals(4, midlet.zoomLevel);
		assertTrue(texts(table.graphView::paint).contains("Volby"));
	}

	@Test
	public void settingsChangeTheTableAndThePerMille() {
		add("DEMO drink", "2");
		menu("Nastavení");
		// Start hour 24 is refused and 0 - 23 are allowed; hour 20 puts the first row at slot 40,
		// drawn as 20:00.
		choose("Poč. hodina");
		enter("24");
		assertEquals("Hodnota musí být 0 - 23.", alert());
		enter("20");
		assertEquals("Poč. hodina nastavena.", alert());
		choose("Hmotnost");
		// Weight 0 is refused and 100 is kept; the two select calls tick the second sex option and
		// the third metabolism option.
		enter("0");
		assertEquals("Hmotnost musí být kladné číslo.", alert());
		enter("100");
		choose("Pohlaví");
		select(1);
		choose("Metabolismus");
		select(2);
		choose("Uživ. rozhraní");
		// Ticking both interface options hides Volby on the table and the graph, and makes the
		// table use the default font.
		select(0, 1);
		java.util.List<String> screen = texts(table::paint);
		assertEquals("[20:00]", screen.get(0));
		assertFalse(screen.contains("Volby"));
		assertEquals(midlet.defaultFont, midlet.tableFont());
		// With these settings, two DEMO drinks show 0.7280 and 0.5460 while * is held.
		assertTrue(perMille().containsAll(Arrays.asList(" 0.7280", " 0.5460")));
		menu("Graf");
		assertFalse(texts(table.graphView::paint).contains("Volby"));
	}

	@Test
	public void clearingTheTableMayMoveTheStartToNow() {
		add("DEMO drink", "1");
		// Two rows get drinks and the start moves 5 hours; clearing then takes OK and yes. After
		// that nothing is consumed and the start is the slot of the current time.
		key(-2);
		add("DEMO drink", "2");
		midlet.startHour = (midlet.startHour + 10) % 48;
		menu("Smazat tabulku");
		command(WelteTiaMIDlet.okCommand);
		command(WelteTiaMIDlet.yesCommand);
		assertEquals("Tabulka nápojů smazána.", alert());
		assertEquals(0, midlet.consumed.size());
		assertEquals(WelteTiaMIDlet.timeToSlot(new Date(), false), midlet.startHour);
		assertSame(table, current());
	}

	@Test
	public void registeredCopyEditsTheDrinkDatabase() {
		register();
		// Adding refuses a name already defined, a volume of 0 and a per-mille of 1001, then keeps
		// Rum with 40 and 400.
		menu("Data nápojů");
		choose("Přidat nápoj");
		enter("Pivo");
		assertEquals("Nápoj je už definován.", alert());
		enter("Rum");
		enter("0");
		assertEquals("Hodnota musí být kladné číslo.", alert());
		enter("40");
		enter("1001");
		assertEquals("Hodnota musí být 1-1000.", alert());
		enter("400");
		choose("Editovat nápoj");
		// The edit list is sorted by name, and Rum sits at index 1 of drinks, where its new 50 and
		// 375 are read back.
		assertEquals(Arrays.asList("Pivo", "Rum", "Vino", "Vodka"), items());
		choose("Rum");
		enter("Rum");
		enter("50");
		enter("375");
		Drink rum = (Drink) midlet.drinks.elementAt(1);
		assertEquals(50, rum.volumeMl);
		assertEquals(375, rum.permille);
		choose("Smazat nápoj");
		choose("Vino");
		command(WelteTiaMIDlet.okCommand);
		assertEquals(3, midlet.drinks.size());
		// An empty name leaves adding and returns to the database menu.
		choose("Přidat nápoj");
		enter("");
		// With every drink deleted, the menu offers only adding and the defaults, and the defaults
		// bring back three drinks.
		choose("Smazat vše");
		command(WelteTiaMIDlet.okCommand);
		assertEquals(0, midlet.drinks.size());
		assertEquals(Arrays.asList("Přidat nápoj", "Impl. nastavení"), items());
		choose("Impl. nastavení");
		command(WelteTiaMIDlet.okCommand);
		assertEquals(3, midlet.drinks.size());
	}

	@Test
	public void wrongRegistrationNumberLeavesTheDemo() {
		// The form shows the key in item 1 and takes the number in item 2; a wrong number keeps
		// the key, returns to the table and leaves the DEMO splash.
		midlet.registrationKey = 12345;
		menu("Registrovat");
		Form form = (Form) current();
		assertEquals("12345", ((StringItem) form.get(1)).getText());
		((TextField) form.get(2)).setString("1");
		command(WelteTiaMIDlet.okCommand);
		assertSame(table, current());
		assertEquals(12345, midlet.registrationKey);
		table.keyPressed('1');
		assertTrue(texts(table::paint).contains("verze 1.2 DEMO"));
		// After the refused number, Volby no longer lists Registrovat.
		key(FullCanvas.KEY_SOFTKEY1);
		assertFalse(items().contains("Registrovat"));
	}

	@Test
	public void informationShowsTheAboutText() {
		menu("Informace");
		Form info = (Form) current();
		assertEquals("Informace", info.getTitle());
		assertTrue(((StringItem) info.get(0)).getText().startsWith("Nejnovější informace o programu"));
		command(WelteTiaMIDlet.backCommand);
		assertSame(table, current());
	}

	@Test
	public void exitSavesWhatTheNextStartLoads() {
		register();
		add("Vodka", "2");
		key(-2);
		add("Pivo", "1");
		midlet.weightKg = 70;
		midlet.drinks.removeElementAt(0);
		// The exit question first gets back, which stays on the table, then OK, which saves; a new
		// WelteTiaMIDlet then loads the weight, both consumed entries and the shortened drink
		// list.
		key(FullCanvas.KEY_SOFTKEY2);
		command(WelteTiaMIDlet.backCommand);
		assertSame(table, current());
		key(FullCanvas.KEY_SOFTKEY2);
		command(WelteTiaMIDlet.okCommand);
		WelteTiaMIDlet next = new WelteTiaMIDlet();
		assertEquals(70, next.weightKg);
		assertEquals(2, next.consumed.size());
		assertEquals("2x Vodka", ((Drink) next.consumed.elementAt(0)).label());
		// The three registered drinks, less the removed first one, leave two.
		assertEquals(2, next.drinks.size());
	}
}
