/*
 * Holds one drink, either a menu entry or a consumed entry placed in a half-hour slot, and
 * converts it between a text line, a binary stream and copies. parse builds a menu entry from a
 * "name;volume;permille" line and checks each field with the isValid methods. readFrom and writeTo
 * must keep the same field order, because the stored bytes carry no field tags. equals compares
 * only name and slot, so two entries with different volumes count as the same drink.
 */
package weltetia;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class Drink {

	/**
	 * 25 characters; isValidName rejects anything longer.
	 */
	static final int MAX_NAME_LENGTH = 26 - 1;

	private static final char SEPARATOR = ';';

	String name;

	int volumeMl;
	int permille;

	int usage;

	/**
	 * Half-hour slot that computeLevels matches against; NO_INDEX matches no slot.
	 */
	int hourIndex = WelteTiaMIDlet.NO_INDEX;
	/**
	 * Number of servings; computeLevels multiplies alcoholGrams by it, so a count of 0 adds
	 * nothing to the curve.
	 */
	int count;

	/**
	 * A count of 3 with name "Wine" gives "3x Wine"; a count of 0 or 1 shows the name alone.
	 */
	String label() {
		return count > 1 ? new StringBuffer().append(count).append("x ").append(name)
				.toString() : name;
	}

	long alcoholGrams() {
		// Computed in long, so that a large volume does not overflow. Example: 500 ml at 50
		// gives 200000.
		return (long) volumeMl * permille * 8;
	}

	/**
	 * obj must be a Drink, because the cast has no type check; Vector.contains in loadDrinkList
	 * relies on this comparison.
	 */
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		return ((Drink) obj).name.equals(name) && ((Drink) obj).hourIndex == hourIndex;
	}

	Drink copy() {
		Drink result = new Drink();
		result.name = name;
		result.volumeMl = volumeMl;
		result.permille = permille;
		result.usage = usage;
		result.hourIndex = hourIndex;
		result.count = count;
		return result;
	}

	void copyFrom(Drink other) {
		name = other.name;
		volumeMl = other.volumeMl;
		permille = other.permille;
		usage = other.usage;
		hourIndex = other.hourIndex;
		count = other.count;
	}

	/**
	 * Returns this, so a new Drink can be created and filled in one expression.
	 */
	Drink readFrom(DataInputStream in) throws IOException {
		name = in.readUTF();
		volumeMl = in.readInt();
		permille = in.readInt();
		usage = in.readInt();
		hourIndex = in.readInt();
		count = in.readInt();
		return this;
	}

	Drink writeTo(DataOutputStream out) throws IOException {
		out.writeUTF(name);
		out.writeInt(volumeMl);
		out.writeInt(permille);
		out.writeInt(usage);
		out.writeInt(hourIndex);
		out.writeInt(count);
		return this;
	}

	/**
	 * Format "name;volume;permille"; only the name is trimmed. A missing separator or a non-number
	 * yields null. usage stays 0.
	 */
	static Drink parse(String line) {
		try {
			Drink drink = new Drink();
			// With no separator, indexOf gives -1 and substring throws; the catch turns this into
			// null.
			int separatorIndex = line.indexOf(SEPARATOR);
			drink.name = line.substring(0, separatorIndex).trim();
			if (!isValidName(drink.name))
				return null;
			line = line.substring(separatorIndex + 1);
			separatorIndex = line.indexOf(SEPARATOR);
			drink.volumeMl = Integer.parseInt(line.substring(0, separatorIndex));
			if (!isValidVolume(drink.volumeMl))
				return null;
			// Everything after the second separator is parsed, so a third separator makes parseInt
			// throw.
			drink.permille = Integer.parseInt(line.substring(separatorIndex + 1));
			if (!isValidPermille(drink.permille))
				return null;
			return drink;
		}
		catch (Exception ee) {
		}
		return null;
	}

	static boolean isValidName(String text) {
		// Allows 1 to MAX_NAME_LENGTH characters.
		return text != null && text.length() > 0 && text.length() <= MAX_NAME_LENGTH;
	}

	static boolean isValidVolume(int value) {
		return value > 0;
	}

	static boolean isValidPermille(int value) {
		return value > 0 && value <= WelteTiaMIDlet.MAX_PERMILLE;
	}

}
