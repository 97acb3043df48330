package com.norrobex.search;

public class SearchSuggestion {
	public String keyword;
	public int hitCount;
	public String source;

	public String getKeyword() {
		return this.keyword;
	}

	public int getHitCount() {
		return this.hitCount;
	}

	public String getSource() {
		return this.source;
	}
}
