package com.norrobex.bookshelf;

import java.util.Date;

public class BookshelfItem {

	/** 列表项类型 */
	private int type;
	/** 标题 */
	private String title;
	/** 时间 */
	private Date date;
	/** 选中 */
	private boolean selected = false;

	/** 书籍ID */
	private int bookId;

	/** 全局唯一id */
	private int uniqueKey;
	/** 进度 */
	private int progress;
	/** 资源地址 */
	private String resourceAddress;
	/** 字符索引 */
	private int charIndex;
	/** 章节索引 */
	private int chapterIndex;
	/** 章节ID */
	private int myLastCid;
	/** 标题右边是否显示*的标识 */
	private boolean checked;
	/** 判断是否需要显示进度 */
	private boolean hasProgress;
	/** URL */
	private String url;
	/** 网络书籍的目录版本号。 */
	private int menuId;
	/** 书籍封面  */
	private String image;
	private boolean locked;
	/**
	 * 动漫Id
	 */
	private String comicId;


	public String getComicId() {
		return comicId;
	}

	public void setComicId(String comicId) {
		this.comicId = comicId;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * 是否是网络书籍
	 * 
	 * @return
	 */
	public boolean isNetBook() {
		return type == 3 || type == 2;
	}

	public boolean isComicType() {
		return type == 4;
	}

	public boolean isWebView() {
		return type == 5;
	}

	/**
	 * 获取列表项类型
	 * 
	 * @return int
	 */
	public int getType() {
		return type;
	}

	/**
	 * 设置列表项类型
	 * 
	 * @param type
	 *            int
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 获取标题
	 * 
	 * @return String
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 *            String
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 设置时间
	 * 
	 * @param date
	 *            Date
	 */
	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * 设置是否被选中
	 * 
	 * @param selected
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * 获取书籍ID
	 * 
	 * @return int
	 */
	public int getBookId() {
		return bookId;
	}

	/**
	 * 设置书籍ID
	 * 
	 * @param bookId
	 */
	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	/**
	 * 获取阅读进度
	 * 
	 * @return int
	 */
	public int getProgress() {
		return progress;
	}

	/**
	 * 设置阅读进度
	 * 
	 * @param progress
	 */
	public void setProgress(int progress) {
		this.progress = progress;
	}

	/**
	 * 获取书籍地址
	 * 
	 * @return String
	 */
	public String getResourceAddress() {
		return resourceAddress;
	}

	/**
	 * 设置书籍地址
	 * 
	 * @param resourceAddress
	 *            String
	 */
	public void setResourceAddress(String resourceAddress) {
		this.resourceAddress = resourceAddress;
	}

	/**
	 * 获取字符索引
	 * 
	 * @return int
	 */
	public int getCharIndex() {
		return charIndex;
	}

	/**
	 * 设置字符索引
	 * 
	 * @param charIndex
	 */
	public void setCharIndex(int charIndex) {
		this.charIndex = charIndex;
	}

	/**
	 * 获取章节索引
	 * 
	 * @return int
	 */
	public int getChapterIndex() {
		return chapterIndex;
	}

	/**
	 * 设置章节索引
	 * 
	 * @param chapterIndex
	 */
	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	/**
	 * 获取阅读记录的章节ID
	 * 
	 * @return int
	 */
	public int getMyLastCid() {
		return myLastCid;
	}

	/**
	 * 设置阅读记录的章节ID
	 */
	public void setMyLastCid(int myLastCid) {
		this.myLastCid = myLastCid;
	}

	/**
	 * 标题右边是否显示*的标识
	 * 
	 * @return boolean
	 */
	public boolean isChecked() {
		return checked;
	}

	/**
	 * 设置标题右边是否显示*的标识
	 * 
	 * @param checked
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * 是否应该显示进度
	 * 
	 * @return boolean
	 */
	public boolean hasProgressFlag() {
		return hasProgress;
	}

	/**
	 * 设置是否应该显示进度
	 * 
	 * @param hasProgress
	 */
	public void setHasProgress(boolean hasProgress) {
		this.hasProgress = hasProgress;
	}

	/**
	 * 获取网络地址
	 * 
	 * @return String
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * 设置网络地址
	 * 
	 * @param url
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 获取网络书籍的目录版本号。
	 * 
	 * @return
	 */
	public int getMenuId() {
		return menuId;
	}

	/**
	 * 设置网络书籍的目录版本号。
	 * 
	 * @param menuId
	 */
	public void setMenuId(int menuId) {
		this.menuId = menuId;
	}

	/**
	 * 获取书籍的唯一ID
	 * 
	 * @return
	 */
	public int getUniqueKey() {
		return uniqueKey;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setUniqueKey(int uniqueKey) {
		this.uniqueKey = uniqueKey;
	}

	@Override
	public boolean equals(Object item) {
		boolean equal = false;
		if (item == null || !(item instanceof BookshelfItem)) {
			return equal;
		}
		BookshelfItem other = (BookshelfItem) item;
		equal = (getTitle() == null || other.getTitle() == null || getTitle()
				.equals(other.getTitle()))
				&& hasProgressFlag() == other.hasProgressFlag()
				&& (getImage() == null || other.getImage() == null || getImage()
						.equals(other.getImage()))
				&& getProgress() == other.getProgress()
				&& getMenuId() == other.getMenuId()
				&& getChapterIndex() == other.getChapterIndex()
				&& getCharIndex() == other.getCharIndex()
				&& isLocked() == other.isLocked();
		return equal;
	}

	@Override
	public int hashCode() {
		int result = hasProgressFlag() ? 1 : 0;
		result = 31 * result + getProgress();
		result = 31 * result + getMenuId();
		result = 31 * result + getChapterIndex();
		result = 31 * result + getCharIndex();
		result = 31 * result + (isLocked() ? 1 : 0);
		return result;
	}

}
