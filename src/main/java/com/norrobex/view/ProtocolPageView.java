/*
 * Renders a page model's controls directly onto the canvas, while each input box becomes a real
 * EditText child placed at its page coordinates. Touches are hit-tested against the controls in
 * list order. A press and release on the same control sends its href to ProtocolPageTool, after
 * input-box values named by the href's parameters have been appended. Images come from the shared
 * ImageLoader, either at once or later through onBitmapLoaded. A one-second Timer counts down
 * countdown controls; it starts on attach or in loadImages and stops on detach or when every
 * countdown reaches zero.
 */
package com.norrobex.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.Toast;

import com.norrobex.AppConfig;
import com.norrobex.ReaderDialogHost;
import com.norrobex.util.ImageLoader;
import com.norrobex.util.UrlParams;
import com.norrobex.protocol.ProtocolPageTool;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.IControlWithPic;
import com.norrobex.protocol.control.baseControl.BCButton;
import com.norrobex.protocol.control.baseControl.BCCountdown;
import com.norrobex.protocol.control.baseControl.BCHyperlink;
import com.norrobex.protocol.control.baseControl.BCImage;
import com.norrobex.protocol.control.baseControl.BCInputbox;
import com.norrobex.protocol.control.baseControl.BCText;
import com.norrobex.protocol.control.baseControl.BCTypeset;
import com.norrobex.protocol.control.baseControl.IBCInterface;
import com.norrobex.protocol.control.otherControl.OCCommonPage;
import com.jb.kdbook.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements ImageLoader.ImageCallback so that bitmaps requested in loadImages with this view as
 * the callback come back through onBitmapLoaded.
 */
public class ProtocolPageView extends AbsoluteLayout implements ImageLoader.ImageCallback {

    /**
     * One Paint shared by every instance and every draw helper; each helper sets its own text
     * size, typeface and colour before drawing, so a new helper must do the same rather than rely
     * on what the previous control left behind.
     */
    private final static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final static Typeface boldTypeface = Typeface.defaultFromStyle(Typeface.BOLD);
    private final static Typeface normalTypeface = Typeface.defaultFromStyle(Typeface.NORMAL);

    private OCCommonPage page;
    private ReaderDialogHost host;

    /**
     * Position in page.getControls() of the control currently pressed, or -1 for none;
     * drawControls compares it with each index to draw the highlight, and onTouchEvent requires
     * the release to land on this same index before acting.
     */
    private int pressedIndex = -1;

    /**
     * Non-null only while a countdown schedule is active; startCountdown checks it so that
     * repeated calls never schedule a second timer.
     */
    private Timer countdownTimer = null;

    private ImageLoader imageLoader = null;

    public ProtocolPageView(final ReaderDialogHost host, OCCommonPage page) {
        super(host.getHostActivity());
        this.page = page;
        this.host = host;
        // Gives the constructing thread a Looper if it has none yet, before any child view is
        // created on it.
        if (null == Looper.myLooper()) {
            Looper.prepare();
        }

        // Only type 10006 controls, which are cast to BCInputbox, get a child view here; every
        // other type is painted in drawControls.
        List<IControl> controls = page.getControls();
        int controlSize = controls.size();
        Drawable inputBack = getResources().getDrawable(R.drawable.mb_input_box);
        for (int i = 0; i < controlSize; i++) {
            IControl control = controls.get(i);
            if (10006 == control.getType()) {
                final BCInputbox inputbox = (BCInputbox) control;
                final EditText editText = new EditText(getContext());
                // The model font size is divided by AppConfig.screenScaleX and truncated, so a
                // fontsize of 30 with a scale of 1.5 gives a text size of 20.
                editText.setTextSize((int) (inputbox.getFontsize() / AppConfig.screenScaleX));
                editText.setTextColor(Color.BLACK);
                editText.setPadding(0, 0, 0, 0);
                editText.setHint(inputbox.getValue());
                // With valuetype 1 the model value acts as a grey placeholder; otherwise it is a
                // black hint, and focusing an empty field copies the hint in as real text and
                // selects it, so typing replaces it and leaving it submits it.
                if (1 == inputbox.getValuetype()) {
                    editText.setHintTextColor(0xffa1a1a1);
                } else {
                    editText.setHintTextColor(Color.BLACK);
                    editText.setOnFocusChangeListener(new OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                if (0 == editText.getText().length())
                                    editText.setText(editText.getHint());
                                editText.selectAll();
                            }
                        }
                    });
                }
                // The width comes from the model, the height wraps the content, and x and y place
                // the field in page coordinates through the AbsoluteLayout.
                editText.setLayoutParams(new android.widget.AbsoluteLayout.LayoutParams(inputbox.w,
                        LayoutParams.WRAP_CONTENT, inputbox.x, inputbox.y));
                // The same Drawable instance is set as the background of every input box on the
                // page.
                editText.setBackgroundDrawable(inputBack);
                addView(editText);
                // Linking the EditText back onto its model is what lets onTouchEvent read the
                // typed text through findInputBox.
                inputbox.textView = editText;
            }

        }
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Collects only countdowns with more than 1000 ms left into one task, whose first tick comes
     * after one second and then every second; if none qualify, no timer is made and a later call
     * scans the controls again.
     */
    private void startCountdown() {
        if (null == countdownTimer) {
            CountdownTask task = null;
            List<IControl> controls = page.getControls();
            int controlSize = controls.size();
            for (int i = 0; i < controlSize; i++) {
                IControl control = controls.get(i);
                if (10007 == control.getType()) {
                    BCCountdown countdown = (BCCountdown) control;
                    if (countdown.remain > 1000) {
                        if (null == task) {
                            task = new CountdownTask();
                        }
                        task.countdowns.add(countdown);
                    }
                }
            }
            if (null != task) {
                countdownTimer = new Timer();
                countdownTimer.scheduleAtFixedRate(task, 1000, 1000);
            }
        }
    }

    /**
     * Cancelling and nulling the timer lets a later startCountdown schedule a fresh one;
     * CountdownTask also calls this once its list empties.
     */
    private void stopCountdown() {
        if (null != countdownTimer) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startCountdown();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The timer is stopped before the view leaves the window, so no tick posts redraws for a
        // detached view.
        stopCountdown();
        super.onDetachedFromWindow();
    }

    /**
     * The do/while(false) is a block that break can leave. A down on a control records it and
     * returns true; an up on the pressed control fires its href. A move off the pressed control
     * clears the highlight, a cancel clears it, and any other case falls through to the
     * superclass.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int index = findControlAt(x, y);
        int action = event.getAction();
        boolean result = true;
        do {
            if (-1 != index) {
                if (MotionEvent.ACTION_DOWN == action) {
                    if (pressedIndex != index) {
                        pressedIndex = index;
                        invalidate();
                    }
                    break;
                }
                if (MotionEvent.ACTION_UP == action) {
                    if (pressedIndex == index) {
                        // Every control is treated as an IBCInterface here, as in findControlAt.
                        IControl control = page.getControls().get(index);
                        IBCInterface inter = (IBCInterface) control;
                        String href = inter.getHref();
                        if (null != href && 0 != href.length()) {
                            // Each parameter name in the href that matches an input box takes that
                            // box's text; names with no matching box are left as they are.
                            List<String> names = UrlParams.parseParamNames(href);
                            if (null != names && 0 != names.size()) {
                                int nameSize = names.size();
                                List<String> values = new ArrayList<String>();
                                for (int i = 0; i < nameSize; i++) {
                                    String name = names.get(i);
                                    BCInputbox inputbox = findInputBox(name);
                                    if (null != inputbox) {
                                        String text = inputbox.textView.getText().toString();
                                        if (null == text || 0 == text.length()) {
                                            // For valuetype 2, an empty field falls back to the
                                            // box's model value, so the default is submitted
                                            // without the user typing anything.
                                            if (2 == inputbox.getValuetype()) {
                                                text = inputbox.getValue();
                                            }
                                        }
                                        int length = inputbox.getLength();
                                        // With a limit of 6 and text of 7 characters, 6 < 7, so a
                                        // toast shows the too-long message followed by 6; on this
                                        // failure or the empty-text one, href becomes null and the
                                        // remaining names are skipped, and that null is what
                                        // handleServerOrder receives.
                                        if (length < text.length()) {
                                            Toast.makeText(getContext(), getContext().getString(R.string.protocolview_too_long) + length, Toast.LENGTH_SHORT).show();
                                            href = null;
                                            break;
                                        }
                                        if (null == text || 0 == text.length()) {
                                            Toast.makeText(getContext(), R.string.protocolview_5, Toast.LENGTH_SHORT)
                                                    .show();
                                            href = null;
                                            break;
                                        }
                                        href = UrlParams.appendParam(href, name, text);
                                    }
                                }
                            }
                            ProtocolPageTool.handleServerOrder(host, null, href, 0);
                        }
                        // The highlight is cleared after any release on the pressed control, even
                        // when its href is empty and nothing is sent.
                        pressedIndex = -1;
                        invalidate();
                    }
                    break;
                }
            }
            // A move onto another control or onto empty space drops the highlight; a move that
            // stays on the pressed control keeps it. Both return true.
            if (MotionEvent.ACTION_MOVE == action) {
                if (pressedIndex != index) {
                    pressedIndex = -1;
                    invalidate();
                }
                break;
            }
            if (MotionEvent.ACTION_CANCEL == action) {
                pressedIndex = -1;
                invalidate();
            }
            result = super.onTouchEvent(event);
        } while (false);
        return result;
    }

    /**
     * Returns the first type-10006 control whose name equals the given one, or null if none does;
     * name itself must not be null, because equals is called on it.
     */
    public BCInputbox findInputBox(String name) {
        BCInputbox result = null;
        List<IControl> controls = page.getControls();
        int controlSize = controls.size();
        for (int i = 0; i < controlSize; i++) {
            IControl control = controls.get(i);
            if (10006 == control.getType()) {
                BCInputbox inputbox = (BCInputbox) control;
                String cmp = inputbox.getName();
                if (name.equals(cmp)) {
                    result = inputbox;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns the index of the first control, in list order, whose isSelected accepts the point,
     * or -1; overlapping controls therefore resolve to the earliest one in the list.
     */
    private int findControlAt(int x, int y) {
        int result = -1;
        List<IControl> controls = page.getControls();
        int controlSize = controls.size();
        for (int i = 0; i < controlSize; i++) {
            IControl control = controls.get(i);
            IBCInterface inter = (IBCInterface) control;
            if (inter.isSelected(x, y)) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * The controls are painted before the children, so the EditTexts sit on top of the painted
     * content.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        drawControls(canvas);
        super.dispatchDraw(canvas);
    }

    /**
     * Paints in list order, so later controls cover earlier ones. Type 10007 is drawn as a button
     * because a BCCountdown is accepted where a BCButton is expected; type 10005 is drawn only
     * when its dtype is 3, and types 10006 and unknown types are skipped.
     */
    private void drawControls(Canvas canvas) {
        List<IControl> controls = page.getControls();
        int controlSize = controls.size();
        for (int i = 0; i < controlSize; i++) {
            IControl control = controls.get(i);
            switch (control.getType()) {
                case 10001: {
                    BCText text = (BCText) control;
                    drawText(canvas, text.subStrings, text.subStringLocations, text.getFontsize(), text.isBold(), text.getColor());
                }
                break;
                case 10002: {
                    BCHyperlink hyperlink = (BCHyperlink) control;
                    // Hyperlinks always use opaque blue without bold, whatever colour or weight
                    // the model carries, and then get the underline and the pressed highlight.
                    drawText(canvas, hyperlink.subStrings, hyperlink.subStringLocations, hyperlink.getFontsize(), false, 0xff0000ff);
                    drawLinks(canvas, hyperlink.subStringLocations, hyperlink.getFontsize(), 0xff0000ff, i == pressedIndex);
                }
                break;
                case 10003: {
                    BCImage image = (BCImage) control;
                    drawImage(canvas, image, i == pressedIndex);
                }
                break;
                case 10004: {
                    BCButton button = (BCButton) control;
                    drawButton(canvas, button, i == pressedIndex);
                }
                break;
                case 10007: {
                    BCCountdown button = (BCCountdown) control;
                    drawButton(canvas, button, i == pressedIndex);
                }
                break;
                case 10005: {
                    BCTypeset typeset = (BCTypeset) control;
                    if (3 == typeset.getDtype()) {
                        drawTypeset(canvas, typeset);
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * The low 24 bits give the RGB and bits 24 to 31 the alpha; setColor is called first because
     * it also resets alpha, so setAlpha must follow it. For 0x80FF0000L this gives red 0xFF0000 at
     * alpha 128.
     */
    private void setFontColor(long color) {
        paint.setColor((int) (0xffffffl & color));
        paint.setAlpha((int) (color >>> 24));
    }

    /**
     * Both the typeface and fake bold are switched, so the text is bold even when the default
     * typeface has no bold face.
     */
    private void setFontBold(boolean isBold) {
        if (isBold) {
            paint.setTypeface(boldTypeface);
            paint.setFakeBoldText(true);
        } else {
            paint.setTypeface(normalTypeface);
            paint.setFakeBoldText(false);
        }
    }

    /**
     * Skips drawing when the arrays are missing or empty or their lengths differ; each location
     * row holds x at [0] and the text baseline y at [1], as Canvas.drawText expects.
     */
    private void drawText(Canvas canvas, String[] subStrings, int[][] subStringLocations, int fontsize, boolean isBold,
            long color) {
        if (null == subStrings || 0 == subStrings.length || null == subStringLocations
                || subStrings.length != subStringLocations.length) {
            return;
        }
        paint.setTextSize(fontsize);
        setFontBold(isBold);
        setFontColor(color);
        int subCount = subStrings.length;
        for (int i = 0; i < subCount; i++) {
            canvas.drawText(subStrings[i], subStringLocations[i][0], subStringLocations[i][1], paint);
        }
    }

    /**
     * Index [2] of each location is the run's width. For x 10, baseline 40, width 50 and font size
     * 16, the underline runs from (9,42) to (61,42), and the pressed rectangle spans from (9,22)
     * to (61,42), covering one font height above the baseline.
     */
    private void drawLinks(Canvas canvas, int[][] subStringLocations, int fontsize, long color,
            boolean isPressed) {
        if (null == subStringLocations || 0 == subStringLocations.length) {
            return;
        }

        paint.setTextSize(1f);
        setFontBold(false);
        setFontColor(color);
        int subCount = subStringLocations.length;
        for (int i = 0; i < subCount; i++) {
            canvas.drawLine(subStringLocations[i][0] - 1, subStringLocations[i][1] + 2,
                    subStringLocations[i][0] + subStringLocations[i][2] + 1, subStringLocations[i][1] + 2,
                    paint);
        }

        if (isPressed) {
            setFontBold(false);
            setFontColor(0x8056a9bd);
            for (int i = 0; i < subCount; i++) {
                canvas.drawRect(subStringLocations[i][0] - 1, subStringLocations[i][1] - fontsize - 2,
                        subStringLocations[i][0] + subStringLocations[i][2] + 1, subStringLocations[i][1] + 2,
                        paint);
            }
        }
    }

    /**
     * Stretches the button's picture over its bounds, lays the pressed highlight over it, and
     * draws the label last at textX/textY so the highlight does not tint the text.
     */
    private void drawButton(Canvas canvas, BCButton button, boolean isPressed) {
        setFontBold(button.isBold());
        Drawable back = button.getPic().img;
        if (null != back) {
            back.setBounds(button.x, button.y, button.right, button.bottom);
            back.draw(canvas);
        }
        if (isPressed) {
            setFontColor(0x8056a9bd);
            canvas.drawRect(button.x, button.y, button.right, button.bottom, paint);
        }

        paint.setTextSize(button.getFontsize());
        setFontColor(button.getColor());
        canvas.drawText(button.getValue(), button.textX, button.textY, paint);
    }

    /**
     * A loaded image is stretched to its bounds with an optional highlight on top; while it is not
     * loaded, only its outline is stroked, in grey or in the highlight colour. The style is
     * restored afterwards because the shared paint would otherwise keep stroking later fills.
     */
    private void drawImage(Canvas canvas, BCImage image, boolean isPressed) {
        if (null != image.img) {
            image.img.setBounds(image.x, image.y, image.right, image.bottom);
            image.img.draw(canvas);
            if (isPressed) {
                setFontBold(false);
                setFontColor(0x8056a9bd);
                canvas.drawRect(image.x, image.y, image.right, image.bottom, paint);
            }
        } else {
            setFontBold(false);
            if (isPressed) {
                setFontColor(0x8056a9bd);
            } else {
                setFontColor(0xff888888);
            }
            paint.setTextSize(1f);
            Style oldStyle = paint.getStyle();
            paint.setStyle(Style.STROKE);
            canvas.drawRect(image.x, image.y, image.right, image.bottom, paint);
            paint.setStyle(oldStyle);
        }
    }

    /**
     * Draws a light-grey line between the typeset's two end points.
     */
    private void drawTypeset(Canvas canvas, BCTypeset typeset) {
        setFontBold(false);
        setFontColor(0xffafafaf);
        paint.setTextSize(1f);
        canvas.drawLine(typeset.x0, typeset.y0, typeset.x1, typeset.y1, paint);
    }

    /**
     * The superclass runs first so the children are measured; the view then always reports the
     * page's maxWidth by contentHeight, whatever the parent's specs allow.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(page.maxWidth, page.contentHeight);
    }

    /**
     * Starts the countdown and requests the background and every picture of each IControlWithPic.
     * A non-null return is applied at once; otherwise the image stays empty and onBitmapLoaded may
     * fill it later. Pictures that already have a drawable are skipped, so a repeat call requests
     * only the missing ones.
     */
    public void loadImages(Object data) {
        startCountdown();
        BCImage bg = page.getBgImage();
        if (null != bg) {
            Bitmap bit = imageLoader.loadBitmap(AppConfig.coverCacheDir, bg.getSrc(), this);
            if (null != bit) {
                bg.img = new BitmapDrawable(bit);
            }
        }

        List<IControl> controls = page.getControls();
        int controlSize = controls.size();
        for (int i = 0; i < controlSize; i++) {
            IControl control = controls.get(i);
            if (control instanceof IControlWithPic) {
                IControlWithPic cwPic = (IControlWithPic) control;
                int imageCount = cwPic.getImageCount();
                for (int n = 0; n < imageCount; n++) {
                    BCImage image = cwPic.getImage(n);
                    if (null == image.img) {
                        Bitmap bit = imageLoader.loadBitmap(AppConfig.coverCacheDir, image.getSrc(), this);
                        if (null != bit) {
                            image.img = new BitmapDrawable(bit);
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on the Timer's thread, so it requests redraws with postInvalidate rather than
     * invalidate.
     */
    class CountdownTask extends TimerTask {
        private List<BCCountdown> countdowns = new ArrayList<BCCountdown>();

        @Override
        public void run() {
            int size = countdowns.size();
            for (int i = 0; i < size; i++) {
                BCCountdown countdown = countdowns.get(i);
                countdown.remain -= 1000;
                // A countdown left with 1000 ms or less is set to zero with its fixed final text
                // and removed; i and size step back so the element that moves into slot i is not
                // skipped.
                if (countdown.remain <= 1000) {
                    countdown.remain = 0;
                    countdown.setValue("00\u592900\u65f600\u520600\u79d2");
                    countdowns.remove(i);
                    --i;
                    --size;
                } else {
                    // Starting from 90,061,000 ms remaining: 90061 seconds gives 1 day, 90061 %
                    // 86400 / 3600 = 1 hour, 90061 % 3600 / 60 = 1 minute and 1 second, so each
                    // field reads "01".
                    long seconds = countdown.remain / 1000;
                    long days = seconds / 3600 / 24;
                    long hours = seconds % (3600 * 24) / 3600;
                    long minutes = seconds % 3600 / 60;
                    long secs = seconds % 60;
                    countdown.setValue(twoDigits(days) + getResources().getString(R.string.protocolview_1) + twoDigits(hours)
                            + getResources().getString(R.string.protocolview_2) + twoDigits(minutes)
                            + getResources().getString(R.string.protocolview_3) + twoDigits(secs)
                            + getResources().getString(R.string.protocolview_4));
                }
            }

            postInvalidate();
            // Once every countdown has finished, the task cancels its own timer, so it gets no
            // further ticks.
            if (countdowns.size() <= 0) {
                stopCountdown();
            }
        }

        /**
         * Clamps to "99" above 99 and zero-pads below 10, so 120 days shows as "99" and 7 as "07".
         */
        private String twoDigits(long value) {
            String result;
            if (value > 99) {
                result = "99";
            } else if (value < 10) {
                result = "0" + value;
            } else {
                result = "" + value;
            }
            return result;
        }
    }

    @Override
    public boolean isRecycle() {
        return false;
    }

    /**
     * Null bitmaps or URLs are ignored. A match with the background's source wins first; otherwise
     * only the first empty picture with that source takes the bitmap, so two pictures sharing a
     * URL need separate callbacks. A bitmap that no image took is recycled.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap, String url) {
        if (null == bitmap || null == url) {
            return;
        }
        BCImage bg = page.getBgImage();
        if (null != bg && url.equals(bg.getSrc())) {
            bg.img = new BitmapDrawable(bitmap);
            invalidate();
        } else {
            boolean found = false;
            List<IControl> controls = page.getControls();
            int controlSize = controls.size();
            for (int i = 0; i < controlSize; i++) {
                IControl control = controls.get(i);
                if (control instanceof IControlWithPic) {
                    IControlWithPic cwPic = (IControlWithPic) control;
                    int imageCount = cwPic.getImageCount();
                    for (int n = 0; n < imageCount; n++) {
                        BCImage image = cwPic.getImage(n);
                        if (null == image.img && url.equals(image.getSrc())) {
                            found = true;
                            image.img = new BitmapDrawable(bitmap);
                            invalidate();
                            break;
                        }
                    }
                    if (found) {
                        break;
                    }
                }
            }
            if (!found) {
                bitmap.recycle();
            }
        }
    }

}
