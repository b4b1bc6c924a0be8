/*
 * Callback with no arguments that an implementer receives when OK is pressed.
 */
package com.gallevel.games.cartados.utils;

public interface TutorialDelegate {
	
	
	public void okClicked();

}
