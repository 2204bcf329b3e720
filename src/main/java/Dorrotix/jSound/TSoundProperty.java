/*
 * Plain holder of a sound's format and size values as public fields, each starting at zero.
 */
package Dorrotix.jSound;

public class TSoundProperty 
	{
	public int Frames = 0;
	public int FileSize = 0;
	public double Seconds = 0;
	public int SampleFrec = 0;
	public int Resolution = 0;
	public int MonoStereo = 0;
	public int WavFormat = 0;
	public int BytesPerSample = 0;
	public int BytesPerSecond = 0;
	}
