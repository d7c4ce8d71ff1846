/*
 * Alert condition whose check always returns true, with the fixed message "true condition".
 */
package com.norvimex.fwk.management.alert.impl.condition;

import com.norvimex.fwk.management.alert.ICondition;

public class TrueCondition implements ICondition {

	public boolean check() {
		return true;
	}

	public String getMessage() {
		return "true condition";
	}
}
