/*
 * String tokens for predicate text: comparison operators, each in the alternative spellings
 * accepted for it, and the AND, OR, BETWEEN and IN keywords in upper and lower case, padded with
 * spaces. It also holds the dot and arithmetic signs, the uppercase boolean literals, and copies
 * of the space and empty-string constants.
 */
package com.telvaria.tapresort.party.android.predicate;

public interface PredicateOperators {

	public static final String DOUBLE_EQUAL_OPERATOR = "==";
	
	public static final String EQUAL_OPERATOR = "=";
	
	public static final String NOT_EQUAL_1_OPERATOR = "!=";
	
	public static final String NOT_EQUAL_2_OPERATOR = "<>";
	
	public static final String GREATER_THAN_OPERATOR = ">";
	
	/**
	 * ">=" and "=>" are both listed, as are "<=" and "=<", so either order spells the same
	 * comparison.
	 */
	public static final String GREATER_THAN_OR_EQUAL_OPERATOR = ">=";
	
	public static final String EQUAL_OR_GREATER_THAN_OPERATOR = "=>";
	
	public static final String LESS_THAN_OPERATOR = "<";
	
	public static final String LESS_THAN_OR_EQUAL_OPERATOR = "<=";
	
	public static final String EQUAL_OR_LESS_THAN_OPERATOR = "=<";
	
	/**
	 * The surrounding spaces mean a search for " AND " cannot match inside a word such as "BRAND".
	 */
	public static final String AND_UPPER_CASE_OPERATOR = " AND ";
	
	public static final String AND_LOWER_CASE_OPERATOR = " and ";
	
	public static final String OR_UPPER_CASE_OPERATOR = " OR ";
	
	public static final String OR_LOWER_CASE_OPERATOR = " or ";
	
	public static final String BETWEEN_UPPER_CASE_OPERATOR = " BETWEEN ";
	
	public static final String BETWEEN_LOWER_CASE_OPERATOR = " between ";
	
	public static final String IN_UPPER_CASE_OPERATOR = " IN ";
	
	public static final String IN_LOWER_CASE_OPERATOR = " in ";
	
	public static final String DOT_OPERATOR = ".";
	
	public static final String PLUS_OPERATOR = "+";
	
	public static final String MINUS_OPERATOR = "-";
	
	
	/**
	 * The same names are declared in PredicateConstants, so a class that implements both
	 * interfaces must qualify them, or the simple name is ambiguous.
	 */
	public static final String SINGLE_SPACE = " ";

	public static final String EMPTY_STRING = "";
	
	public static final String TRUE_STRING = "TRUE";
	
	public static final String FALSE_STRING = "FALSE";
	
} // End of PredicateOperators
