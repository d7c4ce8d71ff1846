/*
 * Builds integer entity identifiers for Hibernate: the low 16 bits of the current millisecond time
 * go in the upper half and a shared counter fills the lower half.
 */
package com.norvimex.fwk.persistence.impl;

import java.io.Serializable;

import org.hibernate.engine.SessionImplementor;
import org.hibernate.id.IdentifierGenerator;

public class CounterGenerator implements IdentifierGenerator {
	private static short counter = 0;

	protected short getCount() {
		synchronized (CounterGenerator.class) {
			// counter++ past 32767 wraps to -32768, so this reset keeps the counter between 0 and
			// 32767.
			if (counter < 0) {
				counter = 0;
			}
			return counter++;
		}
	}

	public Serializable generate(SessionImplementor session, Object object) {
		return new Integer((int) (System.currentTimeMillis() << 16) + getCount());
	}
}
