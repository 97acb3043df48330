package com.jb.util;

import android.os.Environment;
import android.text.format.Time;

import java.io.File;

public class StoragePaths
{
	static Time time= new Time ();

	// Datos a nivel de clase
	private static String cachedRoot= null;

    public static String getBookDir()
    {
        return getStorageRoot() + "/NorroBex";
    }

    /** External storage base path
    	@return absolute path of the external storage directory, or null if it is not available */
    public static String getStorageRoot()
    {
        if (cachedRoot != null)
            return cachedRoot;

        File path= Environment.getExternalStorageDirectory();

        if (path == null)
            return null;

        cachedRoot= path.getAbsolutePath();

        return cachedRoot;
    }
}
