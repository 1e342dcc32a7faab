/*
 * Process-wide mutable settings in static fields. They hold server endpoints for the login check,
 * the login and the step-1 category list that CategoryActivity reads, plus a customer-centre
 * contact string and the user id and serial number, which start empty.
 */
package com.telvitec.ordakorea.babywordworldplay;

public class GlobalVar {
///////////////////////////////////////////////////////////////////////////
// variable declaration
///////////////////////////////////////////////////////////////////////////
	public static String gCheckLoginURL = "http://content.server.example/checkloginbaby.php";
	public static String gLoginURL = "http://content.server.example/loginbaby.php";
	public static String gCategoryStep1URL = "http://content.server.example/DATA/BABY/xml/STEP1.xml";
	public static String gCustomerCenter = "02)555-0100";
	public static String gUserId = "";	
	public static String gSerialNumber = "";
}
