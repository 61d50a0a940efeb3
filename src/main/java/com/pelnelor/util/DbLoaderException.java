/*
 * Checked exception that DbLoader throws for missing files, failed connections or wrapped database
 * errors.
 */
package com.pelnelor.util;

public class DbLoaderException extends Exception {   
	
	public DbLoaderException() { 
		super();
	}
	
	public DbLoaderException(String message) { 
		super(message);
	}
	
	public DbLoaderException(Throwable cause) { 
		super(cause);
	}
	
}
