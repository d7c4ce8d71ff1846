/*
 * Shared constants and accessors for choosing big- or little-endian byte order.
 */
package com.norvimex.fwk.communication.impl.pipes.p2pe;

public interface IByteOrderAware {
	public static final int BIG_ENDIAN = 0;
	public static final int LITTLE_ENDIAN = 1;

	public int getOrder();

	public void setOrder(int order);
}
