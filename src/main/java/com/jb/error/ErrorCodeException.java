package com.jb.error;

public class ErrorCodeException extends Exception
{
	// codigo de error e info del error
	public byte code;
	public String message;

	// Constructor publico
	public ErrorCodeException (byte code, String message)
	{
		super (code + message);

		// salvar codigo y mensaje
		this.code= code;
		this.message= message;
	}
}
