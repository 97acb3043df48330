/*
 * Holds what the import screens know about one file or folder on storage, and implements
 * Serializable. One constructor describes a file with its size and imported flag. The other
 * describes a folder with its child count. Fields that the chosen constructor does not set keep
 * their defaults of zero, false or null. The adapters in this package read fileType as -1 for a
 * folder and as 1, 2 or 3 for the file kinds they draw icons for.
 */
package jb.activity.mbook.business.bookimport;

import java.io.Serializable;

/**
 * 书籍信息实体
 *
 */
public class BookItem implements Serializable {
	/**
	 * 书籍名称,如xxx.txt
	 */
    private String name;
    /**
     * 书籍路径
     */
    private String path;
    /**
     * 最后修改时间
     */
    private String lastModifyTime;
    /**
     * 文件或文件夹类型
     */
    private int fileType;
    /**
     * 文件大小
     */
    private long fileSize;
    /**
     * 是否已经导入
     */
    private boolean alreadyImported;
    /**
     * 子记录数目
     */
    private int childCount;
    
    /**
     * Public and assigned directly by callers. Inside this class it is read only by toString.
     */
    public String pinyin;
    /**
     * Written only through setDateType and read only in toString.
     */
    private int dateType;
    
    public BookItem(){
    }
    
    public BookItem(String name, String path, String lastModifyTime, int fileType, long fileSize, boolean alreadyImported) {
        super();
        this.name = name;
        this.path = path;
        this.lastModifyTime = lastModifyTime;
        this.fileType = fileType;
        this.fileSize = fileSize;
        this.alreadyImported = alreadyImported;
    }

    /**
     * Folder form: fileSize stays 0 and alreadyImported stays false, so the adapters never show a
     * folder as imported.
     */
    public BookItem(String name, String path, String lastModifyTime, int fileType, int childCount) {
        super();
        this.name = name;
        this.path = path;
        this.lastModifyTime = lastModifyTime;
        this.fileType = fileType;
        this.childCount = childCount;
    }
    /**
     * 获得文件名称,如xxx.txt
     */
    public String getName() {
        return name;
    }

    /**
     * 获得文件路劲
     */
    public String getPath() {
        return path;
    }

    /**
     * 获得文件类型
     */
    public int getFileType() {
        return fileType;
    }

    /**
     * 获得文件最后修改时间
     */
    public String getLastModifyTime() {
        return lastModifyTime;
    }
    /**
     * 获得文件大小
     */
    public long getFileSize() {
        return fileSize;
    }

    /**
     * 获取文件是否已经导入
     */
    public boolean isAlreadyImported() {
        return alreadyImported;
    }
    
    public int getChildCount() {
        return childCount;
    }

    public void setDateType(int dateType) {
        this.dateType = dateType;
    }

    @Override
    public String toString() {
        return "FileInfo [name=" + name + ", path=" + path + ", lastModifyTime=" + lastModifyTime + ", fileType=" + fileType
                + ", fileSize=" + fileSize + ", alreadyImport=" + alreadyImported + ", childCount=" + childCount
                + ", pinyin=" + pinyin + ", dateType=" + dateType + "]";
    }
}
