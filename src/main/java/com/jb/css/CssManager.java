/*
 * Keeps one shared cache of style entries, looked up by name, that is built from a JSON style
 * list. The list is saved to a file on external storage and refreshed from the server. getItem
 * loads the cache lazily from that file through ensureLoaded, which passes the text to CssParser.
 * The parser calls create, which replaces the singleton and rewrites the file, and then it fills
 * the new instance with entries. A lookup that misses calls requestUpdate, which sends the stored
 * modify time to the server, and handleData passes the reply through the same parser path.
 */
package com.jb.css;

import android.os.Environment;

import com.norrobex.AppConfig;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.protocol.ProtocolParserType;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.RawControl;
import com.norrobex.util.PacketWriter;
import com.jb.text.layout.PageRenderer;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class CssManager implements ControlCallback {

	/**
	 * CssParser compares these values with each csscontent entry's type field to choose which
	 * style class to build.
	 */
	public static int TYPE_ITEM = 10001;
	public static int TYPE_TEXT = 10002;
	public static int TYPE_IMAGE = 10003;

	/**
	 * Every constructor call sets this, so each new CssManager replaces the previous one along
	 * with all its entries.
	 */
	private static CssManager instance;

	/**
	 * Sent as cssmodifytime in update requests; it stays null for a placeholder instance created
	 * without data.
	 */
	private String modifyTime;

	/**
	 * Keyed by entry name, so a later entry with the same name replaces the earlier one.
	 */
	private Map<String, StyleItem> items = new HashMap<String, StyleItem>();

	private CssManager() {
		CssManager.instance = this;
	}

	/**
	 * 初始化数据。传入2个参数，第一个是csslist.txt的modifytime字段，第二个是整个csslist.txt的内容。
	 */
	public static CssManager create(String modifytime, String allDataString) {
		// With a null or empty time or body nothing changes and the current instance is returned,
		// which may be null. Otherwise a fresh empty instance replaces it before the text is
		// written to disk.
		if (null != modifytime && !modifytime.equals("") && allDataString != null && !allDataString.equals("")) {
			new CssManager();
			CssManager.instance.modifyTime = modifytime;
			saveCssList(allDataString);
		}
		return CssManager.instance;
	}

	public void addItem(StyleItem item) {
		if (item != null) {
			items.put(item.getName(), item);
		}
	}

	/**
	 * 获取数据。传入参数name是StyleItem的name字段名称。 如果获取失败会去请求服务器更新数据。请求的回调在handleData()和finish()
	 */
	public static StyleItem getItem(String name) {
		StyleItem cssItem = null;
		if (null != name && !name.equals("")) {
			// First lookup loads from disk. If no file exists, readCssList leaves an empty
			// placeholder, so later calls don't read the disk again.
			if (instance == null) {
				ensureLoaded();
			}

			if (instance != null) {
				cssItem = instance.items.get(name);
			}

			// An update is requested on every miss, and on every call while text bounds are shown,
			// even when the entry was found.
			if (cssItem == null || PageRenderer.showTextBounds) {
				requestUpdate();
			}
		}
		return cssItem;
	}

	/**
	 * 请求更新csslist.txt
	 */
	public static void requestUpdate() {

		ensureLoaded();
		if (!AppConfig.isHtmlEnabled()) {
			return;
		}
		ProtocolRequest tdefineRt = new ProtocolRequest(4552);
		tdefineRt.setParserType(ProtocolParserType.PROTOCOL_JSON_PARSRE);

		// An empty cssmodifytime is sent when nothing has been loaded yet, for example when there
		// is no saved file.
		if (instance == null || (instance != null && instance.modifyTime == null)) {
			tdefineRt.putParam("cssmodifytime", "");
		} else {
			tdefineRt.putParam("cssmodifytime", instance.modifyTime);
		}

		// ensureLoaded can leave instance null when the file is empty or can't be parsed, so a
		// placeholder is made to serve as the request listener.
		if (instance == null) {
			new CssManager();
		}

		tdefineRt.setListener(instance);
		tdefineRt.submit();
	}

	/**
	 * 如果instance没有数据则读取文件并把文件内容解析
	 */
	private static CssManager ensureLoaded() {

		if (instance == null) {
			String result = readCssList();
			if (result != null && !result.equals("")) {
				try {
					new CssParser(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return instance;
	}

	@Override
	public boolean isRecycle() {
		return false;
	}

	// 服务器更新csslist.txt成功后的回调
	@Override
	public void handleData(ProtocolRequest request, IControl rControl) {
		// A successful reply goes through CssParser. The parser replaces the singleton when the
		// reply has a non-empty cssmodifytime, and otherwise adds the entries to the current
		// instance.
		RawControl control = (RawControl) rControl;
		if (control != null && control.getDatas() != null && !control.getDatas().equals("")) {
			try {
				new CssParser(control.getDatas());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The finish, error and offline callbacks do nothing, so the cached entries and modify time
	 * stay as they were.
	 */
	@Override
	public void finish(ProtocolRequest request) {

	}

	@Override
	public void error(ProtocolRequest request) {

	}

	@Override
	public void notNetConnection(ProtocolRequest request) {

	}

	/**
	 * 把csslist.txt内容保存
	 */
	private static void saveCssList(String stringData) {
		String ddir = Environment.getExternalStorageDirectory() + "/NorroBex/css/";
		File dir = new File(ddir);
		if (dir.exists() || dir.mkdirs()) {
			RandomAccessFile raf = null;
			try {

				File file = new File(ddir + File.separatorChar + "csslist.txt");

				raf = new RandomAccessFile(file, "rw");
				// Truncating first stops the tail of a longer earlier list from staying in the
				// file after a shorter write.
				raf.setLength(0);
				// The text is encoded with the platform default charset, the same one readCssList
				// decodes with.
				raf.write(stringData.getBytes());

			} catch (IOException e) {
				// write failures are ignored; the file is closed below
			} finally {
				if (raf != null) {
					try {
						raf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 从文件中读取csslist.txt的内容
	 */
	private static String readCssList() {
		// Returns an empty string when the file is missing, empty or fails to read.
		String dcstring = "";

		String ddir = Environment.getExternalStorageDirectory() + "/NorroBex/css/";
		File file = new File(ddir + File.separatorChar + "csslist.txt");
		if (file.exists()) {
			FileInputStream inStream = null;
			DataInputStream in = null;
			PacketWriter out = new PacketWriter();
			try {

				inStream = new FileInputStream(file);
				in = new DataInputStream(inStream);
				// Reads in 10 KB chunks until the stream reports end of data.
				byte[] byteData = new byte[10 * 1024];
				while (true) {
					int len = in.read(byteData);
					if (len == -1)
						break;
					out.write(byteData, 0, len);
				}
				if (out.size() > 0)
					dcstring = new String(out.toByteArray());

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (in != null)
						in.close();
					if (out != null)
						out.close();
					if (inStream != null)
						inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} else {
			// When no list is saved, a placeholder instance stops ensureLoaded from trying the
			// file again on later lookups.
			new CssManager();
		}

		return dcstring;
	}

}
