/*
 * Receives UserService results, or an error code with message.
 */
package com.gallevel.games.cartados.services;

public interface UserDelegate {
	
	public void usersResult(Object result);	
	public void usersFault(int code, String message);
}
