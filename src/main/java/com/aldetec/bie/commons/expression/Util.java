package com.aldetec.bie.commons.expression;

public class Util
{
    /**
     * Given a standard qname format, i.e., <num>:<name>,
     * this method will return a qualified name suitable for
     * use as a variable in an expression, e.g.,
     * <num>_<name>.
     * If :'s aren't present, the input is returned unmolested.
     *
     * @param qname String qname
     * @return the name with every ':' replaced by '_'
     */
    public static String makeValidVariableName(String qname){
        // Example: "3:price" becomes "3_price". A null qname throws NullPointerException.
        if (qname.indexOf(":") != -1){
            return qname.replaceAll(":", "_");
        }
        return qname;
    }

    /**
     * returns true if the double value is 1, false otherwise
     *
     * @param value the double value to test
     * @return boolean
     */
    public static boolean getDoubleAsBoolean(double value){
        // Exact comparison: only 1.0 gives true, while 0.9999 or NaN give false.
        if (value == 1d) {
            return true;
        } else {
            return false;
        }
    }


}
