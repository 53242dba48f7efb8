package com.telvaria.tapresort.party.android.graphics;

/**
 * This interface is implemented by a 2D shape (Polygon)
 * in our case
 */
public interface IShape 
{
	// checks whether it contains such point
	boolean containsPoint(double x, double y);
	
	// adds coordinates to the shape
	void addCoordinatePoints(int absoluteX, int absoluteY);
}
