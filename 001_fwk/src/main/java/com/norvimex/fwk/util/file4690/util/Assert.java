/*
 * A static switch for debug checks: asserts holds the active instance, set by assertOn to an
 * Asserted or by assertOff and validate to a NoAsserted. The static check, message and stack
 * methods call validate first and then forward to that instance. The methods on this base class do
 * nothing, so only the instance chosen decides whether anything happens.
 */
package com.norvimex.fwk.util.file4690.util;

public class Assert {
	private static Assert asserts = null;

	protected Assert() {
	};

	public static void assertOff() {
		asserts = new NoAsserted();
	}

	public static void assertOn() {
		asserts = new Asserted();
	}

	public void checkFalse(final boolean _bFalse, final String _string) {
	}

	public static void checkIfFalse(final boolean _bTrue, final String _string) {
		Assert.validate();
		asserts.checkFalse(_bTrue, _string);
	}

	public static void checkIfNull(final Object _object, final String _string) {
		Assert.validate();
		asserts.checkNull(_object, _string);
	}

	public static void checkIfTrue(final boolean _bTrue, final String _string) {
		Assert.validate();
		asserts.checkTrue(_bTrue, _string);
	}

	public void checkNull(final Object _object, final String _string) {
	}

	public void checkTrue(final boolean _bTrue, final String _string) {
	}

	public static void main(final String[] args) {
		assertOn();
		sendMessage("prueba");
		checkIfTrue(true, "prueba");
		stackTrace();
	}

	public void message(final String _string) {
	}

	public static void sendMessage(final String _string) {
		validate();
		asserts.message(_string);
	}

	/**
	 * Makes the static calls usable before assertOn or assertOff: the first call without a choice
	 * installs NoAsserted.
	 */
	public static void validate() {
		if (asserts == null)
			asserts = new NoAsserted();
	}

	public static void stackTrace() {
		validate();
		asserts.stack();
	}

	public void stack() {
	}
}
