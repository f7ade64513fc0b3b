/*
 * Static settings read app-wide: a dialog flag, a debug switch and an analytics key.
 */
package ait.game;

public class ConstantsKf {
	
	public static boolean isAddFbDialog = false;	
	/*----- DEBUG  -----*/
	public static boolean IS_DEBUG = true;
	
	public static  String FLURRY_KEY  = "YOUR_FLURRY_KEY";
}
