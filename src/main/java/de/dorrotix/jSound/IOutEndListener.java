/*
 * Package-private, single-callback listener that receives a jOutEndEvent.
 */
package de.dorrotix.jSound;

interface IOutEndListener
{
	void OnOutEndEvent(jOutEndEvent xEvent);
}
