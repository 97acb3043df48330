/*
 * Listens to parser events but acts only on successful data, preloading resources referenced by
 * HTML book content; the start, finish and failure callbacks do nothing.
 */
package com.jb.reader2;

import com.norrobex.protocol.IParserObserver;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.dataControl.DCBookContent;
import com.jb.chapter.ChapterLoader;

class B2Closure implements IParserObserver {

    @Override
    public void onParserStart() {

    }

    @Override
    public void onParserFinish() {

    }

    @Override
    public void onParserFailure(byte errType) {

    }

    @Override
    public void onParserDataSuccess(IControl control) {
        // Only a control whose type code is 20007 is cast to DCBookContent, so other control types
        // are ignored rather than failing the cast.
        if (control.getType() == 20007) {
            DCBookContent dc = (DCBookContent) control;
            if (dc.isHtml()) {
                // The same content is scanned twice, once for "src" attributes and once for
                // "bgsrc" attributes.
                ChapterLoader.preloadResources(dc.getContent(), "src");
                ChapterLoader.preloadResources(dc.getContent(), "bgsrc");
            }
        }
    }
}
