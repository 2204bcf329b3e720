/*
 * Mutable holder of a time value and an offset, both zero initially.
 */
package Dorrotix.jSound;

public class ExaktWaveTime {
    public double Time;
    public int Offset;

    public ExaktWaveTime(){
        Time = 0;
        Offset = 0;
    }
}
