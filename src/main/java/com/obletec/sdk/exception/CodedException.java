package com.obletec.sdk.exception;

/**
 * 自定义错误码异常，用于存储和区分程序运行中遇到的异常和错误信息类！
 */

class CodedException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    
    private int code;
    //内部异常错误码
    /**
     * 磁盘空间不足
     */
    public final static int STORAGE_ERROR = 10;
    
    /**
     * 内存不足
     */
    public final static int MEMORY_ERROR = 11;
    
    /**
     * 文件大小达到限制
     */
    public final static int LIMIT_ERROR = 12;
    
    /**
     * 并发错误
     */
    public final static int CONCURRENCE_ERROR = 100;
    
    public CodedException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
