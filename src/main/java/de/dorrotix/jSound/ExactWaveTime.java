/*
 * Holds a double time and an int offset with plain accessors; getOffset returns the offset widened
 * to double.
 */
package de.dorrotix.jSound;

public class ExactWaveTime
{
	private double Time = 0.0;
	private int Offset = 0;
	
	public void setTime(double Time)
	{
		this.Time = Time;
	}
	
	public double getTime()
	{
		return this.Time;
	}
	
	public void setOffset(int Offset)
	{
		this.Offset = Offset;
	}
	
	public double getOffset()
	{
		return this.Offset;
	}
}
