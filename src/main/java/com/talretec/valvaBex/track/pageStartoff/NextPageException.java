package com.talretec.valvaBex.track.pageStartoff;

/**
 * Used to indicate that the end of the page is reached, and the next page must
 * be added.
 * */

@SuppressWarnings("serial")
public class NextPageException extends Exception {	
	/**
	 * The message is handed unchanged to Exception; this class carries no other state.
	 */
	public NextPageException(String message) {
		super(message);
	}

	
}
