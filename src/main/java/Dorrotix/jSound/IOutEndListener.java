/*
 * Callback contract: implementers handle a jOutEndEvent in OnOutEndEvent.
 */
package Dorrotix.jSound;

public interface IOutEndListener {

	public void OnOutEndEvent(jOutEndEvent event);
	
	
}
