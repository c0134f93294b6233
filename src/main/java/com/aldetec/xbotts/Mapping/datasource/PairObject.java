package com.aldetec.xbotts.Mapping.datasource;

/**
 * A mutable key/value holder. The LDIF loader puts the attribute name in pair1 and the value
 * string in pair2, and other methods cast both to String.
 */
public class PairObject
{
	private Object pair1;
	private Object pair2;
	
	/*Basic Constructor that do nothing*/
	public PairObject() {}
	
	/*Constructor to populate the PairObject with pair1 and pair2*/
	public PairObject(Object pair1, Object pair2)
	{   this.pair1 = pair1; this.pair2 = pair2;   }
	
	/*Returns Pair1 */
	public Object getPair1() { return pair1; }

	/*Returns Pair2 */
	public Object getPair2() { return pair2; }
	
	/*Set Pair1 */
	public void setPair1( Object p1 ) { pair1 = p1; }

	/*Set Pair2 */
	public void setPair2( Object p2 ) { pair2 = p2; }
	
	/*Populate the PairObject*/
	public void set( Object pair1, Object pair2)
	{
		this.pair1 = pair1;
		this.pair2 = pair2;
	}
}
