/*
 * Alert condition whose check always returns false, with the fixed message "false condition".
 */
package com.norvimex.fwk.management.alert.impl.condition;

import com.norvimex.fwk.management.alert.ICondition;

public class FalseCondition implements ICondition {

	public boolean check() {
		return false;
	}

	public String getMessage() {
		return "false condition";
	}
}
