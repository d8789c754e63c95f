package weltetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/** One test a job of shared/jobs.md, driven through the keys and screens of the program. */
public class JobsTest extends Phone {

	@Test
	public void startShowsTheTableAndTheSplash() {
		List<String> screen = texts(table::paint);
		assertEquals(WelteTiaMIDlet.formatTime(midlet.startHour, false), screen.get(0));
		assertTrue(screen.containsAll(java.util.Arrays.asList("Volby", "Konec", "WelteTia", "verze 1.2 DEMO")));
		key('5');
		assertFalse(texts(table::paint).contains("WelteTia"));
		table.keyPressed('1');
		assertTrue(texts(table::paint).contains("WelteTia"));
		table.keyReleased('1');
		assertFalse(texts(table::paint).contains("WelteTia"));
	}
}
