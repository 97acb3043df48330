package com.norrobex.bookrecord;

/**
 * the root base class of BookRecord
 */
public abstract class BaseBookRecord {
	public byte flags;
	public BaseBookRecord(byte flags){
		this.flags = flags;
	}
}
