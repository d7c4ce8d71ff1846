/*
 * The active Assert variant that prints: checks print their message to System.out when their
 * condition holds, and stack prints the current stack trace there.
 */
package com.norvimex.fwk.util.file4690.util;

import java.io.PrintStream;

class Asserted extends Assert {
	public void checkFalse(final boolean _bFalse, final String _string) {
		// Inverts the flag and reuses checkTrue, so the message prints when the argument is false.
		checkTrue(!_bFalse, _string);
	}

	public void checkNull(final Object _object, final String _string) {
		if (_object == null)
			message(_string);
	}

	public void checkTrue(final boolean _bTrue, final String _string) {
		if (_bTrue)
			message(_string);
	}

	public void message(final String _string) {
		System.out.println(_string);
	}

	public void stack() {
		final PrintStream printStream = new PrintStream(System.out);
		// The exception is never thrown; it is built only to capture the current call stack for
		// printing.
		final Exception e = new Exception();
		e.printStackTrace(printStream);
	}
}
