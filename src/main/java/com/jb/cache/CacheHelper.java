package com.jb.cache;

import com.jb.reader2.ChapterController;
import com.jb.reader3.StubPage;

/**
 * 在线书籍的页面来源：章节由 ChapterController 从服务器或缓存取得，
 * 阅读引擎在章节边界处通过它向控制器要上一章/下一章。
 */
public class CacheHelper extends StubPage {

    public CacheHelper() {
        super();
    }

    /**
     * 绑定提供章节的控制器
     */
    public void bind(ChapterController controller) {
        setListener(controller);
    }
}
