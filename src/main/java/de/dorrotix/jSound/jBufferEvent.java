/*
 * Immutable carrier for a named byte buffer and a count N supplied with it; only sLen can change.
 */
package de.dorrotix.jSound;

class jBufferEvent
    {
        public final String name;
        public final byte[] buffer;
        public final int N;
        public String sLen = "0";       

        jBufferEvent(String name, byte[] bufferData, int Lenght)
        {
            this.name = name;
            this.buffer = bufferData;
            this.N = Lenght;
        }       
    }
