package com.telvaria.tapresort.party.android.graphics;

/**
 * This class implements a polygon, a data structure that consists of points
 * and enables to check whether a point is within the drawn shape
 */
public class Polygon implements IShape
{
	/**
	 * Smallest array size used when the arrays grow.
	 */
	private final int DEFAULT_SIZE = 4;
	
	/**
	 * Number of valid points in the array,
	 * points following these ones are out of usage
	 */
	private int numberOfPoints;
	
	/**
	 * An array that holds the x coordinate
	 */
	private int[] xCoordinateArray;

	/**
	 * An array that holds the y coordinate
	 */
	private int[] yCoordinateArray;
	
	/**
	 * Constructor of Polygon
	 * 
	 * @param numberOfCoordinatePoints: number of points to put in the polygon
	 * @param xCoordinateArray: array holding the x coordinates
	 * @param yCoordinateArray: array holding the y coordinates
	 */
	public Polygon(int numberOfCoordinatePoints, 
			int[] xCoordinateArray, 
			int[] yCoordinateArray) {
		
		// coordinates amount should be limited by array length
		if(numberOfCoordinatePoints > xCoordinateArray.length ||
				numberOfCoordinatePoints > yCoordinateArray.length)
		{
			// The sizes are checked before copying, so a bad count fails here rather than inside
			// arraycopy.
			throw new IndexOutOfBoundsException("numberOfPoints > xCoordinateArray.length || numberOfPoints > yCoordinateArray.length");
		}
		else
		{
			// set member variables from constructor, and copy the arrays to preserve original array while editing data
			this.numberOfPoints = numberOfCoordinatePoints;
			this.xCoordinateArray = new int [numberOfCoordinatePoints];
			this.yCoordinateArray = new int [numberOfCoordinatePoints];
			// The arrays are copied, so later changes by the caller do not affect this polygon.
			System.arraycopy(xCoordinateArray, 0, this.xCoordinateArray, 0, numberOfCoordinatePoints);
			System.arraycopy(yCoordinateArray, 0, this.yCoordinateArray, 0, numberOfCoordinatePoints);
		}
	}
	
	/**
	 * Adds a coordinate point to the polygon
	 * 
	 * @param x: position of x in the map
	 * @param y: position of y in the map
	 */
	@Override
	public void addCoordinatePoints(int x, int y)
	{
		// size is arrays size, doubling it everytime coordinates amount hits the point
		if(numberOfPoints == xCoordinateArray.length)
		{
			 int[] tmp;
			 // Doubling from 0 stays 0, so the new size is at least DEFAULT_SIZE.
			 tmp = new int[Math.max(numberOfPoints * 2, DEFAULT_SIZE)];
			 System.arraycopy(xCoordinateArray, 0, tmp, 0, numberOfPoints);
			 xCoordinateArray = tmp;
			 tmp = new int[Math.max(numberOfPoints * 2, DEFAULT_SIZE)];
			 System.arraycopy(yCoordinateArray, 0, tmp, 0, numberOfPoints);
			 yCoordinateArray = tmp;
	    }
		
		// after resizing, add value to x coordinate and increase the points counter by 1
		xCoordinateArray[numberOfPoints] = x;
		yCoordinateArray[numberOfPoints] = y;
	    numberOfPoints++;
	}
	
	/**
	 * Checks whether the point lies inside the polygon
	 * 
	 * @return true if the point is inside, false otherwise
	 */
	@Override
	public boolean containsPoint(double xCoordinate, double yCoordinate)
	{
		double test1, test2;
		int hits = 0;
		// Starting from the last vertex closes the polygon, pairing it with vertex 0; an empty
		// polygon throws here.
		int lastx = xCoordinateArray[numberOfPoints - 1];
		int lasty = yCoordinateArray[numberOfPoints - 1];
		int curx, cury, leftx;
	
		// count edge crossings of a ray going left from the point (even-odd rule)
		for (int i = 0; i < numberOfPoints; lastx = curx, lasty = cury, i++) 
		{
			curx = xCoordinateArray[i];
			cury = yCoordinateArray[i];
			
			// Horizontal edges never cross a horizontal ray, and skipping them avoids a divide by
			// zero below.
			if (cury == lasty)
			{
				continue;
			}			

			if (curx < lastx) 
			{
				if (xCoordinate >= lastx)
				{
					continue;
				}
				
				leftx = curx;
			} 
			else 
			{
				if (xCoordinate >= curx)
				{
					continue;
				}
				
				leftx = lastx;
			}

			if (cury < lasty) 
			{
				// The range is closed at the lower y and open at the upper y, so a ray through a
				// shared vertex counts it only once.
				if (yCoordinate < cury || yCoordinate >= lasty)
				{
					continue;
				}
				
				// A point left of both endpoints of an edge that spans its y must cross that edge.
				if (xCoordinate < leftx) 
				{
					hits++;
					continue;
				}
				
				test1 = xCoordinate - curx;
				test2 = yCoordinate - cury;
			} 
			else 
			{
				if (yCoordinate < lasty || yCoordinate >= cury)
				{
					continue;
				}
				
				if (xCoordinate < leftx) 
				{
					hits++;
					continue;
				}
				test1 = xCoordinate - lastx;
				test2 = yCoordinate - lasty;
			}

			// Compares the point with the edge's x at the point's y, measured from the edge's
			// lower endpoint.
			if (test1 < (test2 / (lasty - cury) * (lastx - curx)))
			{
				hits++;
			}
		}

		// An odd number of crossings means the point is inside.
		return ((hits & 1) != 0);
	}
}
