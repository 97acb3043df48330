/*
 * Writes one object to a file and reads one back with Java serialization, and reports failure as
 * false or null rather than throwing.
 */
package com.jb.bookmark;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerialFileUtil {

	public static boolean writeObject(String path, Object object) {
		boolean result = false;
		if (path != null && object != null) {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(path);
				ObjectOutputStream os = new ObjectOutputStream(fos);
				os.writeObject(object);
				// Flushes the object stream's buffer before the file stream closes under it;
				// without this the serialized bytes could be lost.
				os.flush();
				fos.close();
				result = true;				
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}
	
	public static Object readObject(String path) {
		Object result = null;				
		if (path != null) {
			File file = new File(path);
			// A missing path or a directory returns null without a read; so does any read or
			// class-resolution failure.
			if (file.exists() && file.isFile()) {
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(path);
					ObjectInputStream is = new ObjectInputStream(fis);
					Object obj = is.readObject();
					fis.close();
					result = obj;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (fis != null) {
						try {
							fis.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return result;
	}
}
