/*
 * JUnit 3 tests that drive InterpolatedString through setting sources and variables,
 * interpolating, reporting errors and rebuilding source text. Each test builds a fresh instance,
 * and several call interpolate twice to show that repeated calls return the same text.
 */
package com.aldetec.toolkit.interpolate;

import junit.framework.Assert;
import junit.framework.TestCase;

public class InterpolatedStringTest extends TestCase
{
	public InterpolatedStringTest(String name)
	{
		super(name);
	}
	
	public void testSetSource() throws Exception
	{
		InterpolatedString s = new InterpolatedString();
		String simpleString = "Simple string";
		
		s.setSource(simpleString);
		Assert.assertTrue(s.interpolate().equals(simpleString));
	}
	
	public void testSetVariable_String() throws Exception
	{
		InterpolatedString s = new InterpolatedString();
		String name = "varname";
		String value = "var value is 251";
		
		s.setVariable(name, value);
		// No template is involved; getVariable only consults the variable map, so it works before
		// any source is set.
		Assert.assertTrue(s.getVariable(name).equals(value));
	}
	
	public void testSetVariable_Inter() throws Exception
	{
		InterpolatedString s = new InterpolatedString();
		String name = "varname";
		String value = "var value = 251-5049";
		
		s.setVariable(name, new Interpolator() {

			public String replace(String v)
			{
				return "var value = 251-5049";
			}
			
		});
		
		Assert.assertTrue(s.getVariable(name).equals("var value = 251-5049"));
	}
	
	public void testGetInterpolator() throws Exception
	{
		InterpolatedString s = new InterpolatedString();
		String name1 = "varname";
		String name2 = "othername";
		String value = "var value = 251-5049";
		
		s.setVariable(name1, value);
		
		s.setVariable(name2, new Interpolator() {

			public String replace(String v)
			{
				return v;
			}
			
		});
		
		Interpolator inter = s.getInterpolator(name1);
		
		// The string variable resolves through the shared interpolator to its value, while the
		// custom one echoes the name it is given, so it returns 'othername'.
		Assert.assertTrue(inter.replace(name1).equals(value));
		
		Interpolator inter2 = s.getInterpolator(name2);
		
		Assert.assertTrue(inter2.replace(name2).equals(name2));
	}

	public void testLiteralDollarReplace() throws Exception
	{
		InterpolatedString s = new InterpolatedString();
		
		s.setSource("That crack will cost you: $$;1.4M");
		
		String stringy = s.interpolate();
		
		// $$; tokenizes to the name $, which resolves to a single dollar, so '$$;1.4M' becomes
		// '$1.4M'.
		Assert.assertTrue(stringy.equals("That crack will cost you: $1.4M"));
		
		Assert.assertTrue(s.interpolate().equals("That crack will cost you: $1.4M"));
	}
	
	public void testUndefVar_Name() throws Exception
	{
		InterpolatedString s = new InterpolatedString();
		
		try
		{
			s.getVariable("undefined-var");
			Assert.fail();
		}
		catch (UndefinedVariableException e)
		{
			// The exception carries the missing name itself, not just a message.
			Assert.assertTrue(e.getVariableName().equals("undefined-var"));
		}
	}
	
	public void testVarReplacement_simple() throws Exception
	{
		InterpolatedString s = new InterpolatedString();
		
		s.setSource("I am the very $noun; of a $adjective; $profession;.");
		
		// Variables are set after the source, showing the two steps can come in either order.
		s.setVariable("noun", "model");
		s.setVariable("adjective", "modern");
		s.setVariable("profession", "major-general");
		
		Assert.assertTrue(s.interpolate().equals("I am the very model of a modern major-general."));
		Assert.assertTrue(s.interpolate().equals("I am the very model of a modern major-general."));
	}
	
	public void testVarReplacement_custom() throws Exception
	{
		InterpolatedString s = new InterpolatedString();
		
		s.setSource("I am the very $noun; of a $adjective; $profession;.");
		
		s.setVariable("noun", "model");
		s.setVariable("adjective", "modern");
		s.setVariable("profession", new Interpolator() {

			public String replace(String v)
			{
				return "nameless " + v;
			}});
		
		// The custom interpolator receives the variable name, so it yields 'nameless profession'.
		Assert.assertTrue(s.interpolate().equals("I am the very model of a modern nameless profession."));
		Assert.assertTrue(s.interpolate().equals("I am the very model of a modern nameless profession."));
	}
	
	public void testVarReplacement_null() throws Exception
	{
		InterpolatedString s = new InterpolatedString();
		
		s.setSource("I am the very $noun; of a $adjective; $profession;.");
		
		s.setVariable("noun", "model");
		s.setVariable("adjective", "modern");
		// No 3rd variable

		try
		{
			// noun and adjective resolve first; the exception names the first undefined variable
			// reached, here profession.
			s.interpolate();
			Assert.fail();
		}
		catch (UndefinedVariableException e)
		{
			Assert.assertTrue(e.getVariableName().equals("profession"));
		}
	}
	
	public void testTokenizationException() throws Exception
	{
		InterpolatedString s = new InterpolatedString();
		
		try
		{
			// A $ with no later ; is unterminated, so setSource throws before any variable is
			// looked up.
			s.setSource("He's Eric the $half-a");
			Assert.fail();
		}
		catch (TokenizationException e)
		{
			Assert.assertTrue(true);
		}
	}
	
	
	public void testGetSource() throws Exception
	{
		InterpolatedString s = new InterpolatedString();
		String simple_source = "This has no variables!";
		
		s.setSource(simple_source);
		Assert.assertTrue(simple_source.equals(s.getSource()));
		
		String complex_source = "I feel a $vague; sense of $futility;...";
		// A second setSource replaces the tokens, and getSource rebuilds each variable as $name;,
		// matching the original text.
		s.setSource(complex_source);
		Assert.assertTrue(complex_source.equals(s.getSource()));
	}
}
