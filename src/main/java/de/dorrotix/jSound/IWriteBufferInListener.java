/*
 * Public single callback that receives a jBufferEvent through OnWriteBufferInEvent.
 */
package de.dorrotix.jSound;

public interface IWriteBufferInListener
{
	void OnWriteBufferInEvent(jBufferEvent xEvent);
}
