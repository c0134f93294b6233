package com.aldetec.xbotts.Mapping.macro;

/**
 * Adds, subtracts, multiplies or divides two numbers; the operator constant is "+", "-", "*" or
 * "/".
 */
public class Arithmetic extends AbstractExtensionFunction {

	public Arithmetic() {
		super(new String[] {"arg1", "arg2"}, new String[] {"operator"}, new Object[] {"+"});
	}

	public static double calculate(double arg1, double arg2, String operator) {
		switch (operator.isEmpty() ? '+' : operator.charAt(0)) {
			case '-': return arg1 - arg2;
			case '*': return arg1 * arg2;
			case '/': return arg1 / arg2;
			default: return arg1 + arg2;
		}
	}
}
