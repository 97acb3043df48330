/*
 * Renders a recommendation list's title as HTML in a text view, adding support for a custom
 * `<nfont>` tag with `color`, `size` and `href` attributes. The tag handler records the output
 * length when an `nfont` opens. On close it applies color, absolute-size and clickable spans over
 * that range. It reads the tag attributes by reflection from the `XMLReader` passed to
 * `Html.TagHandler`. A tap on a linked range builds a `RecInfo` holding only that href and opens
 * it through `RecomViewFactory`.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.data.RecInfo;

import java.lang.reflect.Field;
import java.util.HashMap;

import jb.activity.mbook.R;

import org.xml.sax.XMLReader;

public class BookHtmlTextView extends FrameLayout{
    private View root;
    private TextView htmlView;

    public BookHtmlTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookHtmlTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context){
        root= LayoutInflater.from(context).inflate(R.layout.item_book_recom_html_view, this);
        htmlView= (TextView) root.findViewById(R.id.html_view);
    }

    /**
     * Null data or an empty title returns early and leaves any earlier text in place.
     */
    public void setData(DCRecList data){
        if(null==data)
            return;
        String title=data.getTitle();
        if(!TextUtils.isEmpty(title)){
            // `LinkMovementMethod` is what routes taps to the `ClickableSpan`s added by the
            // handler.
            htmlView.setMovementMethod(LinkMovementMethod.getInstance());
            // A new handler per call means offsets and attributes never carry over from an earlier
            // title.
            htmlView.setText(Html.fromHtml(title,null,new NfontTagHandler()));
        }
    }

    private class NfontTagHandler implements Html.TagHandler {

        /**
         * One start offset is held at a time, so an inner `nfont` opening replaces the start
         * recorded for an outer one.
         */
        private int startOffset = 0;
        private int endOffset = 0;
        /**
         * Filled from the element reported at each tag callback, so on close it holds whatever the
         * last successful read found.
         */
        private HashMap<String, String> attributes = new HashMap<String, String>();
        String color,size,href;

        @Override
        public void handleTag(boolean opening, String tag,
                              Editable output, XMLReader xmlReader) {
            // Runs for every tag, `nfont` or not, and before the open/close handling, so the map
            // reflects the current parser element.
            readAttributes(xmlReader);

            if (tag.equalsIgnoreCase("nfont")) {
                if(opening) {
                    recordStart(tag, output, xmlReader);
                } else {
                    applySpans(tag, output, xmlReader);
                }
            }


        }

        public void recordStart(String tag, Editable output, XMLReader xmlReader) {
            // The output length at the opening tag is where this tag's text begins.
            startOffset = output.length();
        }

        public void applySpans(String tag, Editable output, XMLReader xmlReader) {
            // Text inside the tag is [start, end). With "Hi " already written and
            // `<nfont>abc</nfont>`, start is 3 and end is 6.
            endOffset = output.length();
            // Cleared first so an attribute missing from this tag cannot inherit a value from an
            // earlier one.
            color=null;
            size=null;
            href=null;

            if (tag.equalsIgnoreCase("nfont")) {
                color=attributes.get("color");
                size=attributes.get("size");
                href=attributes.get("href");

                if(!TextUtils.isEmpty(color))
                    output.setSpan(new ForegroundColorSpan(Color.parseColor(color)), startOffset, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                if(!TextUtils.isEmpty(size)){
                    // "14px" splits to "14" and becomes a 14dp size, since the span's second
                    // argument marks dip units. "14" with no suffix is used as is, and a
                    // non-integer throws `NumberFormatException`.
                    size=size.split("px")[0];
                    output.setSpan(new AbsoluteSizeSpan(Integer.parseInt(size),true), startOffset, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if(!TextUtils.isEmpty(href)){
                    // 保存本标签的链接，避免后续标签覆盖
                    final String link = href;
                    output.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            // Only the href is set on this `RecInfo` before it is handed to the
                            // factory with the view's context.
                            RecInfo recInfo=new RecInfo();
                            recInfo.setHref(link);
                            RecomViewFactory.getInstance().openRecInfo(getContext(),recInfo);
                        }
                    }, startOffset, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        // 通过反射读取当前标签的属性
        private void readAttributes(XMLReader xmlReader) {
            try {
                // Walks the parser's private fields: `theNewElement`, then its `theAtts`, then
                // that object's `data` array and `length` count.
                Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
                elementField.setAccessible(true);
                if(elementField != null) {
                    Object element = elementField.get(xmlReader);
                    if(element != null) {
                        Field attsField = element.getClass().getDeclaredField("theAtts");
                        attsField.setAccessible(true);
                        if(attsField != null) {
                            Object atts = attsField.get(element);
                            if(atts != null) {
                                Field dataField = atts.getClass().getDeclaredField("data");
                                dataField.setAccessible(true);
                                String[] datas = (String[]) dataField.get(atts);
                                Field lengthField = atts.getClass().getDeclaredField("length");
                                lengthField.setAccessible(true);
                                int len = (Integer) lengthField.get(atts);

                                this.attributes.clear();
                                for(int i = 0; i < len; i++) {
                                    // Each attribute takes five array slots, with slot 1 read as
                                    // the name and slot 4 as the value. Two attributes use indices
                                    // 1→4 and 6→9.
                                    this.attributes.put(datas[i*5 +1], datas[i*5 + 4]);
                                }
                            }
                        }

                    }
                }
            } catch (Exception e) {

                // Any reflection failure is printed and swallowed, leaving the map as it was.
                e.printStackTrace();
            }
        }

    }
}
