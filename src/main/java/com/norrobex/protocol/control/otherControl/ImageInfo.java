package com.norrobex.protocol.control.otherControl;

import com.norrobex.protocol.control.IControl;

/**
 * One image of an image reply (funid 26): its file id and bytes.
 */
public class ImageInfo implements IControl {
	private String fileId;
	private int length;
	private byte[] data;

	public ImageInfo(String fileId, int length, byte[] data) {
		this.fileId = fileId;
		this.length = length;
		this.data = data;
	}

	@Override
	public int getType() {
		return IControl.IMAGE;
	}

	public String getFileId() {
		return fileId;
	}

	public int getLength() {
		return length;
	}

	public byte[] getData() {
		return data;
	}
}
