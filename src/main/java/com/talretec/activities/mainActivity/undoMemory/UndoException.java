/*
 * Checked exception that carries no message or cause.
 */
package com.talretec.activities.mainActivity.undoMemory;

public class UndoException extends Exception {

	public UndoException(){

	}

}
