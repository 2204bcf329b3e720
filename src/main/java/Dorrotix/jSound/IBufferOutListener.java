/*
 * Implementers receive each jBufferOutEvent passed to their OnBufferOutEvent method.
 */
package Dorrotix.jSound;

public interface IBufferOutListener {
    public void OnBufferOutEvent(jBufferOutEvent event);	
}
