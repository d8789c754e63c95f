package weltetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.List;

import org.junit.Test;

/** The rules that the jobs rest on. */
public class RulesTest extends Phone {

	@Test
	public void truncateToWidthKeepsTextThatFitsAndShortensTheRest() {
		Font font = midlet.tableFont();
		int width = font.stringWidth("3x Pivo");
		assertEquals("3x Pivo", WelteTiaMIDlet.truncateToWidth("3x Pivo", font, width));
		String cut = WelteTiaMIDlet.truncateToWidth("3x Pivo,2x Vino", font, width);
		assertTrue(cut.endsWith("..."));
		assertTrue(font.stringWidth(cut) <= width);
	}

	@Test
	public void drinkNamesTakeOneToTwentyFiveCharacters() {
		String name = "abcdefghijklmnopqrstuvwxy";
		assertNotNull(Drink.parse(name + ";500;50"));
		assertNull(Drink.parse(name + "z;500;50"));
		assertNull(Drink.parse(" ;500;50"));
	}

	@Test
	public void splashShowsOnTheFirstStartOfADay() {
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
		midlet.startHour = 44;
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
}
