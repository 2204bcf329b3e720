/*
 * Receives jBufferEvent notifications through separate input and output callbacks.
 */
package de.dorrotix.jSound;

interface IBufferListener
{
	void OnBufferInEvent(jBufferEvent xEvent);
	void OnBufferOutEvent(jBufferEvent xEvent);
}
