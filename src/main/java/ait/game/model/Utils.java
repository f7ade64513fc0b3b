/*
 * Scales coordinates from a 960 by 640 layout, using screenDimension.y for both axes.
 */
package ait.game.model;

import android.graphics.Point;

public class Utils {
	public static Point screenDimension = new Point();
	public static int getX(int x){
		int newX=(int) ((float) x*screenDimension.y*3f/2f/960);
		return newX;
	}
	
	public static int getY(int y){
		int newY=(int) (y*(float)screenDimension.y/640f);    	
    	return newY;
	}


}
