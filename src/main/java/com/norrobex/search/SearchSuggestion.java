/*
 * Plain holder for a suggested search keyword with its initial and pinyin, exposed through public
 * fields and getters.
 */
package com.norrobex.search;

public class SearchSuggestion {
	public String keyword;
	public int initial;
	public String pinyin;

	public String getKeyword() {
		return this.keyword;
	}

	public int getInitial() {
		return this.initial;
	}

	public String getPinyin() {
		return this.pinyin;
	}
}
