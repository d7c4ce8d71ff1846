package com.norvimex.bridge.bcore.util;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Stand-in for the decimal number class of the same name from another product (it can't be had
 * here): an exact decimal number on BigDecimal, with the members the framework calls.
 */
public class DecimalNumber {

    public static final DecimalNumber ZERO = new DecimalNumber(BigDecimal.ZERO);

    private final BigDecimal value;

    public DecimalNumber(int value) {
        this(BigDecimal.valueOf(value));
    }

    private DecimalNumber(BigDecimal value) {
        this.value = value;
    }

    /**
     * @return this number divided by divisor (exact to 34 digits)
     */
    public DecimalNumber div(DecimalNumber divisor) {
        return new DecimalNumber(value.divide(divisor.value, MathContext.DECIMAL128));
    }

    /**
     * Equal when the values are equal, whatever their scales (0.00 equals 0).
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof DecimalNumber && value.compareTo(((DecimalNumber) other).value) == 0;
    }

    @Override
    public int hashCode() {
        return value.stripTrailingZeros().hashCode();
    }

    /**
     * @return the plain decimal form, e.g. "123.45"
     */
    @Override
    public String toString() {
        return value.toPlainString();
    }
}
