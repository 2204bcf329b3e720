package Dorrotix.jSound;

/**
 * Declares no members, so implementing it adds no required methods.
 */
public interface IWaveHeader { 
	
	
}//end IWaveHeader
