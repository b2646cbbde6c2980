package com.dorravia.utils;

import anywheresoftware.b4a.BA;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@BA.ShortName("RSOperators")
public class operators 
{	/* XOR
	 * german: verknüpft 2 Ganzzahlen über ihre Bits via XOR
	 * english: Joins 2 Integervalues in a XOR manner over its bits
	 */
	
	public Object XOR(Object Operator1, Object Bits)
	{ 	Object ret;
		int Op1 = 0;
		
		// Booleans map to 1 for true and 0 for false; any other type leaves Op1 at 0.
		if (Operator1 instanceof Boolean) //Stringrechenoperationen werden nicht unterstützt
			Op1 = ((Boolean) Operator1).compareTo(false);
		else if (Operator1 instanceof Float)
			Op1 =  ((Float) Operator1).intValue();
		else if (Operator1 instanceof Integer)
			Op1 =  (Integer) Operator1;
		else if (Operator1 instanceof Double)
			Op1 =  ((Double) Operator1).intValue();
		
		if (Bits instanceof Boolean) //Stringrechenoperationen werden nicht unterstützt
			{ 	int Op2 = ((Boolean) Bits).compareTo(false);
					// A Boolean result is true only when the XOR is exactly 1, so Op1 = 3 with
					// true gives 3 ^ 1 = 2 and returns false.
					ret = (Op1 ^ Op2) == 1;
			}
		else if (Bits instanceof Float)
			{	int Op2 =  ((Float) Bits).intValue();
					ret = Op1 ^ Op2;
			}
		else if (Bits instanceof Integer)
			{	int Op2 =  (Integer) Bits;
					ret = Op1 ^ Op2;
			}
		else if (Bits instanceof Double)
			{	int Op2 =  ((Double) Bits).intValue();
					ret = Op1 ^ Op2;
			}
		else
			ret = null;
		
		return ret;
	}	
	
	/* ListToStringArray
	 * english: converts a java string list to a java string array
	 * german: wandelt eine Java String Liste in ein Java String Array um
	 */
	public static String[] ListToStringArray(List<String> fl_ret)
	{	int Size = fl_ret.size();
		final String[] s = new String[fl_ret.size()];
		Arrays.fill(s,"");
		
		for (int i = 0; i < Size; i++)
		{
				// Null elements become the text "null".
				s[i] = String.valueOf(fl_ret.get(i));
		}
		
		return s;
	}
	
	public static anywheresoftware.b4a.objects.collections.List StringArrayToBAList(ArrayList<String> ar)
	{
		anywheresoftware.b4a.objects.collections.List nl;
		
		try {
			nl = anywheresoftware.b4a.objects.collections.List.class.newInstance();
		} 
		
		catch (Exception e)
		{
			BA.Log("List instance error");
			// Callers get null when the list cannot be created.
			return null;
		}
		
		// The list must be initialized before Add is used.
		nl.Initialize();
		int Size = ar.size();
		
		for (int i = 0; i < Size; i++)
		{
			Object item = ar.get(i);
			nl.Add(item);
		}

		return nl;
	}	
		
	/* public static final long Round(double Val, int Decimal)
	 * english: rounds Val half up to Decimal places
	 * 			the result will be a long value
	 * german:	rundet den Inhalt von Val auf die Nachkommastelen Decimal. Das Ergebnis ist ein long-Wert
	 */

	public static final long Round(double Val, int Decimal)
	{
		
		System.out.println(Val);
		BigDecimal bd = new BigDecimal(Val);
		// Ties round away from zero, so with Decimal 0, 2.5 gives 3 and -2.5 gives -3.
		bd = bd.setScale(Decimal,BigDecimal.ROUND_HALF_UP);
		// Any fraction left after scaling is dropped by longValue.
		return bd.longValue();
	}
}
