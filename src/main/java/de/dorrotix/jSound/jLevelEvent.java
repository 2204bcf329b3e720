/*
 * Immutable pair of RMS and peak level values, set once in the constructor.
 */
package de.dorrotix.jSound;

public class jLevelEvent
    {

          //RMS Value
        public final float rms;

        //Peak Value
         
        public final float peak;

        public jLevelEvent(float rms, float peak)
        {
            this.rms = rms;
            this.peak = peak;

        }
    }
