/*
 * Holds only public static final byte, short and int constants, with no methods or state. Since
 * each is a compile-time constant, users get the value copied in at build time, so changing one
 * needs those users rebuilt.
 */
package com.valsaren.j2me.dig;

/**
 * Shared numeric constants.
 */

public class TypeTags  {
	public static final byte tagOne = 1;
	public static final byte tagTwo = 2;
	public static final byte tagThree = 3; 
	public static final byte tagFour = 4; 
	
	/**
	 * tagOneB through tagThreeB repeat the values of tagOne through tagThree, so comparing against
	 * either name gives the same result.
	 */
	public static final byte tagZero = 0;
	public static final byte tagOneB = 1;
	public static final byte tagTwoB = 2;
	public static final byte tagThreeB = 3; 
	
	
	public static final byte codeZero = 0;
	public static final byte codeOne = 1;
	public static final byte codeTwo = 2;
	public static final byte codeThree = 3;
	
	public static final byte codeOneB = 1;
	public static final byte codeTwoB = 2;
	public static final byte codeThreeB = 3;
	
	public static final byte kindZero = 0;
	public static final byte kindOneB = 1;
	public static final byte kindTwoD = 2;
	public static final byte kindThreeC = 3; 
	public static final byte kindFour = 4;
	public static final byte kindFive = 5;
	public static final byte kindSixB = 6;
	public static final byte kindSevenC = 7; 
	public static final byte kindEight = 8;
	
	/**
	 * These repeat earlier kind values 3 and 5 through 8 under new names.
	 */
	public static final byte kindThreeB = 3; 
	public static final byte kindFiveB = 5;
	public static final byte kindSix = 6;
	public static final byte kindSevenB = 7; 
	public static final byte kindEightB = 8;
	public static final byte kindNine = 9;
	
	public static final byte kindNineB = 9;
	public static final byte kindTen = 10;
	public static final byte kindEleven = 11;
	public static final byte kindTwelve = 12;
	public static final byte kindThirteen = 13;
	public static final byte kindFourteen = 14;
	
	public static final byte kindOne = 1;
	public static final byte kindTwo = 2;
	public static final byte kindThree = 3; 
	
	/**
	 * hashSalt and hashMask hold the same value.
	 */
	public static final int hashSalt = 0x660000;
	public static final int hashMask = 0x660000;
	
	public static final short limitLarge = 312;
	/**
	 * maskWord is exactly half of limitLarge: 312 / 2 = 156.
	 */
	public static final short maskWord = 156;
	
	/**
	 * 120 fits the byte range of -128 to 127.
	 */
	public static final byte limitSmall = 120;
	public static final byte sizeSeven = 7;
	public static final byte sizeTen = 10;
	public static final byte sizeThirty = 30;
	public static final byte sizeFifty2 = 52;
	public static final byte sizeSixty = 60;
	
	/**
	 * ANDing with 0x00FF keeps the low eight bits, turning byte -1 into 255; maskShort holds the
	 * same value.
	 */
	public static final short maskByte = 0x00FF;
	public static final short maskShort = 0x00FF;
	
}
