/*
 * Callback interface whose implementers receive a jBufferInEvent through OnBufferInEvent.
 */
package Dorrotix.jSound;

public interface IBufferInListener {
    public void OnBufferInEvent(jBufferInEvent event);
    }
