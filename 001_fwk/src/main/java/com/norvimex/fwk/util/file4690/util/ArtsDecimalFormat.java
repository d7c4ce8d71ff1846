/*
 * A DecimalFormat that always uses a dot for decimals and a comma for grouping, whatever the
 * default locale; for example, "#,##0.00" formats 1234.5 as "1,234.50".
 */
package com.norvimex.fwk.util.file4690.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class ArtsDecimalFormat extends DecimalFormat {

	public ArtsDecimalFormat(final String _pattern) {
		super(_pattern);
		final DecimalFormatSymbols _decimalFormatSymbols = new DecimalFormatSymbols();
		_decimalFormatSymbols.setDecimalSeparator('.');
		_decimalFormatSymbols.setGroupingSeparator(',');
		setDecimalFormatSymbols(_decimalFormatSymbols);
	}

}
