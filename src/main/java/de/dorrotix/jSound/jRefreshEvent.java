/*
 * Immutable position report in whole seconds: current position and maximum position.
 */
package de.dorrotix.jSound;

public class jRefreshEvent
    {
        public final int CurPosSec;
        public final int MaxPosSec;

        public jRefreshEvent(int CurPosSec, int MaxPosSec)
        {
            this.CurPosSec = CurPosSec;
            this.MaxPosSec = MaxPosSec;
        }
    }
