/*
 * Runs the app. On construction it loads or creates a registration key, sets default settings and
 * then restores saved settings, consumed drinks and the drink menu from the record store. startApp
 * then sets the colours and shows a MeterCanvas. computeLevels turns the consumed drinks into an
 * alcohol curve with one value per half hour, and the static helpers format times and fixed-point
 * values for display. The static instance exposes this state, and destroyApp writes it back;
 * saveState and loadState must use the same field order.
 */
package weltetia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class WelteTiaMIDlet extends MIDlet {

	static final int STATE_IDLE = 0;
	static final int STATE_ACTIVE = 1;

	/**
	 * Set by initColors according to whether the display supports colour; they stay 0 until
	 * startApp runs.
	 */
	static int backgroundColor;
	static int textColor;
	static int grayColor;
	static int blueColor;
	static int whiteColor;
	static int redColor;
	static int darkBlueColor;
	static int highlightColor;
	static int greenColor;
	static int panelColor;
	static int accentColor;

	final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	final Font softKeyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	/**
	 * Both are the same object as smallFont.
	 */
	final Font bodyFont = smallFont;
	final Font titleFont = smallFont;

	static final int MAX_VOLUME_ML = 2000;
	/**
	 * Upper bound for Drink.permille, e.g. 400 for 40 %.
	 */
	static final int MAX_PERMILLE = 1000;
	/**
	 * Slot value for a drink that is not placed in any half hour.
	 */
	static final int NO_INDEX = -1;
	/**
	 * Compared with registrationKey in loadState and loadDrinkList to choose which menu is loaded.
	 */
	static final int DEMO_KEY = -123;
	static final int MAX_SELECTION = 8;
	
	static final int KEY_RANGE = 999999;
	static final Command okCommand = new Command("Ok", Command.OK, 0);
	static final Command backCommand = new Command("Zp\u011bt", Command.BACK, 1);
	static final Command yesCommand = new Command("Ano", Command.OK, 0);
	static final Command noCommand = new Command("Ne", Command.BACK, 1);
	static final Command optionsCommand = new Command("Volby", Command.SCREEN, 0);
	static final Command exitCommand = new Command("Konec", Command.EXIT, 1);

	static final int HOURS_PER_DAY = 24;


	// stavová data
	int startHour; // v půlhodinách
	int weightKg;
	boolean male;
	/**
	 * Multiplier for the elimination that computeLevels subtracts in each slot.
	 */
	int burnRate;
	/**
	 * 0 selects smallFont in tableFont; any other value selects defaultFont.
	 */
	int fontMode;
	boolean expertMode;
	int decimals;
	boolean showHints;


	/**
	 * consumed holds the drinks taken, each with a slot and a count; drinks holds the menu.
	 */
	Vector consumed = new Vector();
	Vector drinks = new Vector();
	/**
	 * Time of the last save, read back by loadState; null when nothing was restored, and then
	 * startApp shows the splash.
	 */
	Date lastDate;
	boolean dirty = true;
	/**
	 * -1 means that no key has been loaded yet.
	 */
	int registrationKey = -1;
	boolean registrationAllowed = true;

	// stav grafu
	boolean tracing;
	int zoomLevel = 1;

	// stálý název storu
	private final String storeName = this.getClass().getName() + "1.2";
	private final String defaultsPath = "/init.data";
	private final String registrationStore = "registration";

	// modul a exponent pro ověřování registračních klíčů
	private static final int KEY_PRIME = 943;
	private static final int KEY_EXPONENT = 3;

	// průběh hladiny alkoholu po půlhodinách
	int[] levels = new int[HOURS_PER_DAY * 2];

	// konstanty výpočtu
	private final int eliminationPerKg = 250;
	/**
	 * The female factor is larger, so the same amount of alcohol gives a higher curve.
	 */
	private final int maleFactor = 147;
	private final int femaleFactor = 182;
	/**
	 * Upper limit for each levels entry.
	 */
	private static int MAX_BAC = (int) 1e9;



	static WelteTiaMIDlet instance;
	private MeterCanvas canvas;

	/**
	 * loadRegistration runs first because loadState compares registrationKey with DEMO_KEY.
	 * resetDefaults runs before loadState, so the defaults stay in place when no saved state
	 * exists.
	 */
	public WelteTiaMIDlet() {
		instance = this;
		loadRegistration();
		// On first run no key is stored, so a random key is created and saved at once, and the
		// same key is used on later launches.
		if (registrationKey == -1) {
			registrationKey = generateKey();
			saveRegistration();
		}

		resetDefaults();
		loadState();
		
	}

	Font tableFont() {
		return fontMode == 0 ? smallFont : defaultFont;
	}

	/**
	 * Bubble sort in place on drinks; the same Vector is returned. byName gives ascending names;
	 * otherwise usage descends and equal usage falls back to ascending names. It stops after a
	 * pass with no swap.
	 */
	Vector getDrinks(boolean byName) {
		// In each pass, k walks from the end toward i and swaps neighbours. Example by usage
		// 1,3,2: pass 1 gives 3,1,2, and pass 2 gives 3,2,1.
		int last = drinks.size() - 1;
		for (int i = 1; i <= last; i++) {
			boolean swapped = false;
			for (int k = last; k >= i; k--) {
				Drink lower = (Drink) drinks.elementAt(k);
				Drink upper = (Drink) drinks.elementAt(k - 1);
				boolean swap = byName ? (upper.name.compareTo(lower.name) > 0)
						: (upper.usage < lower.usage || (upper.usage == lower.usage && upper.name
								.compareTo(lower.name) > 0));
				if (swap) {
					drinks.setElementAt(lower, k - 1);
					drinks.setElementAt(upper, k);
					swapped = true;
				}
			}
			if (!swapped)
				break;
		}
		return drinks;
	}

	// Načte naposledy použité parametry a nápoje z RMS.
	private void loadState() {
		RecordStore store = null;
		try {
			// Opening with false throws when the store does not exist. The catch then resets the
			// defaults and loads the menu.
			store = RecordStore.openRecordStore(storeName, false);
			if (store == null)
				return;
			RecordEnumeration recs = store.enumerateRecords(null, null, false); 
			// Only the first record is read; saveState recreates the store before adding, so the
			// store holds one record.
			if (recs.hasNextElement()) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(recs.nextRecord()));
				startHour = in.readInt();
				weightKg = in.readInt();
				male = in.readBoolean();
				burnRate = in.readInt();
				fontMode = in.readInt();
				expertMode = in.readBoolean();
				decimals = in.readInt();
				showHints = in.readBoolean();
				int count = in.readInt();
				for (int n = 0; n < count; n++) {
					consumed.addElement(new Drink().readFrom(in));
				}
				count = in.readInt();
				for (int n = 0; n < count; n++) {
					drinks.addElement(new Drink().readFrom(in));
				}
				// The save time, written last by saveState.
				lastDate = new Date(in.readLong());
			}
		}
		catch (Exception e) {
			// Any failure, including a missing store, discards values and lists that were only
			// partly read.
			resetDefaults();
			loadDrinkList();
		}
		finally {
			try {
				// store is still null when opening failed; the exception this causes is swallowed.
				store.closeRecordStore();
			}
			catch (Exception ee) {
			}
		}
		// Unless the key equals DEMO_KEY, loadDrinkList runs again here and replaces the drinks
		// list that was just read from the store.
		if (registrationKey != DEMO_KEY)
			loadDrinkList();
	}

	// Uloží aktuální parametry a nápoje do RMS.
	void saveState() {
		RecordStore store = null;
		try {
			try {
				// Deleting first and then adding one record keeps the store to the single record
				// that loadState reads.
				RecordStore.deleteRecordStore(storeName);
			}
			catch (Exception ignored) {
			}
			store = RecordStore.openRecordStore(storeName, true);
			if (store == null)
				return;
			ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
			DataOutputStream data = new DataOutputStream(out);
			data.writeInt(startHour);
			data.writeInt(weightKg);
			data.writeBoolean(male);
			data.writeInt(burnRate);
			data.writeInt(fontMode);
			data.writeBoolean(expertMode);
			data.writeInt(decimals);
			data.writeBoolean(showHints);
			int count = consumed.size();
			data.writeInt(count);
			for (int n = 0; n < count; n++) {
				((Drink) consumed.elementAt(n)).writeTo(data);
			}
			count = drinks.size();
			data.writeInt(count);
			for (int n = 0; n < count; n++) {
				((Drink) drinks.elementAt(n)).writeTo(data);
			}
			data.writeLong(System.currentTimeMillis());
			data.flush();
			byte[] arr = out.toByteArray();
			store.addRecord(arr, 0, arr.length);
		}
		catch (Exception e) {
		}
		finally {
			try {
				store.closeRecordStore();
			}
			catch (Exception ee) {
			}
		}
	}

	private void resetDefaults() {
		// Starts at the current half-hour slot.
		startHour = timeToSlot(new Date(), false);
		weightKg = 80;
		male = true;
		burnRate = 3;
		fontMode = 0;
		expertMode = false;
		decimals = 2;
		showHints = true;
		consumed.removeAllElements();
		drinks.removeAllElements();
	}

	// Načte nápojové menu ze souboru /init.data v JARu.
	// Každý řádek obsahuje definici nápoje ve tvaru:
	//   jméno;objem v ml;obsah alkoholu
	// Neplatné řádky se přeskočí a stejný nápoj se do výpisu nepřidá dvakrát.
	boolean loadDrinkList() {
		// For any key other than DEMO_KEY, the menu is one fixed entry of 100 ml at 250 permille.
		if (registrationKey != DEMO_KEY) {
			drinks.removeAllElements();
			Drink d = new Drink();
			d.name = "DEMO drink";
			d.volumeMl = 100;
			d.permille = 250;
			drinks.addElement(d);
			return true;
		}
		InputStream in = null;
		try {
			drinks.removeAllElements();
			in = getClass().getResourceAsStream(defaultsPath);
			int BUFFER_SIZE = 128;
			byte[] buf = new byte[BUFFER_SIZE];
			StringBuffer line = new StringBuffer();
			// Each byte becomes one char, so only single-byte text is read correctly. '\r' is
			// dropped so CRLF files work. The end of the file ends a final line without '\n'.
			for (int read; (read = in.read(buf)) > 0 || line.length() > 0;) {
				// After end of input, a single newline is fed in to flush the last line. The loop
				// then stops, because the line is empty again.
				if (read <= 0) {
					buf[0] = '\n';
					read = 1;
				}
				for (int n = 0; n < read; n++) {
					char c = (char) buf[n];
					if (c != '\r') {
						if (c == '\n') {
							Drink d = Drink.parse(line.toString());
							// contains uses Drink.equals. All parsed entries share NO_INDEX, so a
							// repeated name is dropped and the first entry is kept.
							if (d != null && !drinks.contains(d)) {
								drinks.addElement(d);
							}
							line.setLength(0);
						}
						else {
							line.append(c);
						}
					}
				}
			}
		}
		catch (Exception e) {
			return false;
		}
		finally {
			try {
				in.close();
			}
			catch (Exception ee) {
			}
		}

		return true;
	}

	private int generateKey() {
		// Called only when no key is stored; the constructor saves the result at once.
		return Math.abs(new Random().nextInt()) % KEY_RANGE;
	}

	/**
	 * Accepts key when (key / KEY_PRIME) cubed mod KEY_PRIME equals registrationKey mod KEY_PRIME.
	 * Example: key 1886 gives quot 2 and 2^3 = 8, so the key passes when registrationKey mod 943
	 * is 8.
	 */
	boolean checkKey(int key) {
		int quot = (key / KEY_PRIME);
		quot = modPow(quot, KEY_PRIME, KEY_EXPONENT);
		return (registrationKey % KEY_PRIME == quot);
	}

	/**
	 * Starts from quot for an odd exp and from 1 for an even one, then multiplies by quot squared
	 * exp/2 times. For exp 3 this is one step: (2*2 % 943) * 2 = 8.
	 */
	private int modPow(int quot, int prime, int exp) {
		final int mod = prime;
		int res = (exp % 2) == 0 ? 1 : quot;
		for (int i = 1; i <= (exp / 2); i++) {
			res = (((quot * quot) % mod) * res) % mod;
		}
		return res;
	}

	private boolean loadRegistration() {
		RecordStore store = null;
		boolean result = false;
		try {
			// A missing store throws into the catch, so the method returns false and
			// registrationKey stays -1.
			store = RecordStore.openRecordStore(registrationStore, false);
			if (store == null)
				return result;
			RecordEnumeration recs = store.enumerateRecords(null, null, false); 
			if (recs.hasNextElement()) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(recs.nextRecord()));
				registrationKey = in.readInt();
				result = true;
			}
		}
		catch (Exception e) {
			resetDefaults();
		}
		finally {
			try {
				store.closeRecordStore();
			}
			catch (Exception ee) {
			}
		}
		return result;
	}

	void saveRegistration() {
		RecordStore store = null;
		try {
			try {
				// Same delete-then-add pattern as saveState, so the store keeps one record.
				RecordStore.deleteRecordStore(registrationStore);
			}
			catch (Exception ignored) {
			}
			store = RecordStore.openRecordStore(registrationStore, true);
			if (store == null)
				return;
			ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
			DataOutputStream data = new DataOutputStream(out);
			data.writeInt(registrationKey);
			data.flush();
			byte[] arr = out.toByteArray();
			store.addRecord(arr, 0, arr.length);
		}
		catch (Exception e) {
		}
		finally {
			try {
				store.closeRecordStore();
			}
			catch (Exception ee) {
			}
		}
	}

	/**
	 * Per slot the elimination weightKg*eliminationPerKg*burnRate is subtracted (not below zero)
	 * before the drinks of the previous slot are added. Example: 80 kg male, burnRate 3, 500 ml at
	 * 50: content 200000, curve 200000*147/80 = 367500. weightKg must not be zero.
	 */
	void computeLevels() {
		// Drinks in slot i-1 first show in levels[i], so levels[0] stays 0, and a drink in slot 47
		// adds to no entry.
		levels[0] = 0;
		// množství alkoholu v těle
		long content = 0;
		long reduction = (male ? maleFactor : femaleFactor);
		for (int i = 1; i < levels.length; i++) {
			long contribution = 0;
			// Every slot scans all consumed drinks.
			for (int n = 0; n < consumed.size(); n++) {
				Drink d = (Drink) consumed.elementAt(n);
				if (d.hourIndex == i - 1) {
					contribution += d.alcoholGrams() * d.count;
				}
			}
			// Elimination happens before intake. Example: 80 kg at burnRate 3 removes 80*250*3 =
			// 60000 per slot, so 200000 becomes 140000 plus the new drinks.
			content = Math.max(content - weightKg * eliminationPerKg * burnRate, 0) + contribution;
			long scaled = content * reduction;
			// If the product wraps to a negative value, Integer.MAX_VALUE is used before the
			// division.
			if (scaled < 0)
				scaled = Integer.MAX_VALUE;
			levels[i] = (int) (scaled / weightKg);
			// Values above MAX_BAC, or negative after the int cast, become MAX_BAC.
			if (levels[i] > MAX_BAC || levels[i] < 0)
				levels[i] = MAX_BAC;
		}

	}

	public void startApp() {
		// Setup runs only while no screen is shown, so a later startApp after pauseApp keeps the
		// existing canvas.
		if (Display.getDisplay(this).getCurrent() == null) {
			initColors();
			canvas = new MeterCanvas();
			Display.getDisplay(this).setCurrent(canvas);
			if (lastDate != null) {
				Calendar c1 = Calendar.getInstance();
				c1.setTime(new Date());
				Calendar c2 = Calendar.getInstance();
				c2.setTime(lastDate);
				// The whole date is compared: the first start of a day shows the splash.
				if (c1.get(Calendar.DAY_OF_MONTH) != c2.get(Calendar.DAY_OF_MONTH)
						|| c1.get(Calendar.MONTH) != c2.get(Calendar.MONTH)
						|| c1.get(Calendar.YEAR) != c2.get(Calendar.YEAR)) {
					canvas.showSplash();
				}
			} else {
				canvas.showSplash();
			}
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		if (canvas != null && canvas.graphView != null) {
			// The animation is stopped before the state is written.
			canvas.graphView.stopAnimation();
		}
		saveState();
	}

	void quit() {
		destroyApp(false);
		// The platform does not call destroyApp after notifyDestroyed, so destroyApp is called
		// here first to save.
		notifyDestroyed();
	}

	private void initColors() {
		if (Display.getDisplay(this).isColor()) {
			backgroundColor = 0xf1ffff;
			textColor = 0;
			grayColor = 0x00808080;
			blueColor = 0x00000080;
			whiteColor = 0x00ffffff;
			redColor = 0x00c00000;
			highlightColor = 0xffffff;
			greenColor = 0x00008500;
			darkBlueColor = 0x00000080;
			panelColor = 0xffffff;
			accentColor = 0x00850000;

		} else {
			// Without colour, every colour role becomes black or white.
			backgroundColor = 0xffffff;
			textColor = 0;
			grayColor = 0x000000;
			blueColor = 0x000000;
			whiteColor = 0xffffff;
			redColor = 0x000000;
			highlightColor = 0xffffff;
			greenColor = 0x000000;
			darkBlueColor = 0x000000;
			panelColor = 0xffffff;
			accentColor = 0;
		}
	}

	/**
	 * E.g. slot 19 gives "09:30"; with hourOnly only the hour is returned, unpadded, e.g. "9".
	 */
	static String formatTime(int slot, boolean hourOnly) {
		StringBuffer buffer = new StringBuffer();
		// hodiny menší než 10 se doplní nulou
		if (!hourOnly && slot < 20) {
			buffer.append('0');
		}
		buffer.append(slot / 2);
		if (!hourOnly) {
			buffer.append(slot % 2 == 0 ? ":00" : ":30");
		}
		return buffer.toString();
	}

	static int timeToSlot(Date date, boolean roundToHour) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Example: 14:45 gives slot 29, or 28 with roundToHour.
		return cal.get(Calendar.HOUR_OF_DAY) * 2
				+ (cal.get(Calendar.MINUTE) >= 30 && !roundToHour ? 1 : 0);
	}

	/**
	 * Text that fits in maxWidth is returned as it is. Otherwise characters are removed until text
	 * plus "..." fits.
	 */
	static String truncateToWidth(String text, Font font, int maxWidth) {
		int width = font.stringWidth(text);
		if (width <= maxWidth) {
			return text;
		}
		// maxWidth must be at least the width of "..."; otherwise the text empties and substring
		// throws.
		while (width > maxWidth) {
			text = text.substring(0, text.length() - 1);
			// From here on, the width is measured with the ellipsis attached.
			width = font.stringWidth(text + "...");
		}
		return text + "...";
	}

	/**
	 * value is fixed-point with fractionDigits digits after the point; only the first decimals of
	 * them are kept, truncated. Example: 1234, 3, 2 gives "1.23". Without keepZeros, trailing zeros
	 * and a bare point are removed, so 5, 3, 2 gives "0".
	 */
	static String formatValue(int value, int fractionDigits, int decimals, boolean keepZeros) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(value);
		// Pads until at least one digit sits before the point: 5 with 3 fraction digits becomes
		// "0005".
		while (buffer.length() <= fractionDigits) {
			buffer.insert(0, '0');
		}
		String str = buffer.toString();
		buffer.setLength(0);
		buffer.append(str.substring(0, str.length() - fractionDigits));
		str = str.substring(str.length() - fractionDigits);
		if (decimals != 0) {
			buffer.append('.');
			// decimals must not exceed fractionDigits, or substring throws.
			buffer.append(str.substring(0, decimals));
			if (!keepZeros) {
				int idx = buffer.length();
				// The loop stops at the point at the latest, which is then removed on its own.
				while (buffer.charAt(idx - 1) == '0') {
					buffer.setLength(--idx);
				}
				if (buffer.charAt(idx - 1) == '.')
					buffer.setLength(idx - 1);
			}
		}
		return buffer.toString();
	}


}
