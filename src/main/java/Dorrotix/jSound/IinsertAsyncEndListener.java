/*
 * Callback whose OninsertAsyncEndEvent receives a jinsertAsyncEndEvent from its caller.
 */
package Dorrotix.jSound;

public interface IinsertAsyncEndListener {

	public void OninsertAsyncEndEvent(jinsertAsyncEndEvent event); 
	
	
}
