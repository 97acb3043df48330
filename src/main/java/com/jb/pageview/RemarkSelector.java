/*
 * Tracks one touch-driven text selection across reader pages and turns it into note records.
 * beginSelection anchors the selection on the glyph under a touch, onTouchEvent moves whichever
 * end is active and commits on release, and reset tears everything down. Per-page PageStrip
 * objects live in pageSelections, kept in page order, and the start, end and active items point at
 * glyphs inside them. The draw methods are called once per page renderer with offsets that map
 * screen coordinates to page-local ones. A single shared instance and a single static popup hold
 * the state between calls.
 */
package com.jb.pageview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;

import com.norrobex.notes.NoteManager;
import com.norrobex.notes.NotePopupWindow;
import com.norrobex.protocol.data.NoteInfo;
import com.jb.cache.ReadPageView;
import com.jb.kdbook.R;
import com.jb.text.layout.PageItem;
import com.jb.text.layout.PageRenderer;
import com.jb.text.layout.PageStrip;
import com.jb.text.layout.TextLine2;
import com.jb.text.layout.TextSpan;
import com.jb.reader.ReaderControl;
import com.jb.theme.ThemeStyle;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One selection exists at a time; the static instance is also read by the static anchor helpers
 * for the cursor height, so those helpers return null before the first getInstance call.
 */
public class RemarkSelector
{
  /**
   * prepare means just begun and not yet moved, selecting means a drag is under way, released
   * means the finger is up and the popup is shown, nul means no usable selection or a touch that
   * missed both handles, and remarking makes a release save the note directly and reset.
   */
  public static enum SelectionState
  {
    nul,
    prepare,
    remarking,
    selecting,
    released;
  }

  /**
   * The page view that hosts the selection: the selector asks it to flip pages, stop flipping and
   * redraw, and reads its context and scroll mode.
   */
  public static abstract interface RemarkHost
  {
    /**
     * Receives 1 to flip forward, -1 to flip back and 0 to stop, the same values getEdgeDirection
     * produces.
     */
    public abstract void setFlipDirection(int direction);

    public abstract void stopFlip();

    public abstract Context getContext();

    public abstract int getPageScrollMode();

    public abstract void invalidate();
  }

  /**
   * The only open note popup; dismissNotePopup clears this reference only when the popup was
   * showing.
   */
  private static NotePopupWindow noteDialog = null;
  /**
   * Created lazily on the first getInstance call.
   */
  private static RemarkSelector instance = null;
  private SelectionState state = SelectionState.nul;
  /**
   * One strip per page renderer, kept sorted by page position so that indexOf gives the order of
   * pages within the selection.
   */
  private List<PageStrip> pageSelections = new ArrayList();
  /**
   * After each move in onTouchEvent, startItem does not follow endItem; the two ends are swapped
   * when a drag crosses them.
   */
  private PageItem startItem = null;
  private PageItem endItem = null;
  /**
   * The end currently being moved; null means there is no selection, which isSelecting and most
   * entry points test first.
   */
  private PageItem activeItem = null;
  private Paint highlightPaint = new Paint();
  /**
   * Screen coordinates of the last touch, used to place the magnifier.
   */
  private float touchX = 0.0F;
  private float touchY = 0.0F;
  private RemarkHost host;
  private BitmapDrawable tipDrawable = null;
  private BitmapDrawable magnifierBackground = null;
  private Bitmap magnifierBitmap;
  private Bitmap magnifierContent;
  private Canvas magnifierCanvas;
  private Canvas contentCanvas;
  private Paint magnifierPaint;
  private PorterDuffXfermode srcInMode;
  private BitmapDrawable cursorDrawable = null;
  private Rect magnifierRect;
  private Matrix cursorMatrix = new Matrix();
  /**
   * Both handle rectangles are in page-local coordinates: the start handle sits above its glyph
   * and the end handle hangs below its glyph.
   */
  private Rect startHandleRect = null;
  private Rect endHandleRect = null;
  /**
   * Snapshot of the host's scroll mode; 0 limits the page-flip corners to two.
   */
  private int scrollMode = 0;
  private int cursorWidth = 0;
  private int cursorHeight = 0;
  /**
   * -1 while the start handle is dragged, 1 for the end handle, 0 when no handle is held or after
   * the ends have swapped.
   */
  private int dragHandle = 0;
  /**
   * Shrinks the circular magnifier radius; a 200 px wide background gives an inset of 10 px.
   */
  private int magnifierInset = 0;

  private RemarkSelector() {
  }

  public static RemarkSelector getInstance() {
    if (instance == null) {
      instance = new RemarkSelector();
    }
    return instance;
  }

  /**
   * Starts a selection from a touch. It returns false when there is no host, a selection is
   * already active, the touch is outside the content area, or no glyph is found. Otherwise it
   * collapses the selection onto one glyph, loads the cursor and magnifier drawables, allocates
   * bitmaps sized to the magnifier background, and stops any page flip.
   */
  public boolean beginSelection(PageRenderer renderer, float offsetX, float offsetY, MotionEvent event, RemarkHost remarkHost)
  {
    // A non-null activeItem means a selection is already running, so a second begin is refused.
    if ((remarkHost == null) || (this.activeItem != null))
      return false;
    float x = event.getX();
    float y = event.getY();
    // Uses raw event coordinates, because the content area is measured in screen space.
    if (!isInContentArea(x, y))
      return false;
    // With initial set to true, findSpanAt searches around the current activeItem, which is null
    // at this point.
    PageItem item = findSpanAt(renderer, x - offsetX, y - offsetY, true);
    if (item == null) {
      // Clears leftover state without a repaint.
      reset(false);
      return false;
    }
    this.host = remarkHost;
    this.activeItem = item;
    this.endItem = item;
    this.startItem = item;
    this.state = SelectionState.prepare;
    Resources resources = remarkHost.getContext().getResources();
    this.magnifierBackground = ((BitmapDrawable)resources.getDrawable(R.drawable.mb_readlib_remark_magnifier_bg));
    this.cursorDrawable = ((BitmapDrawable)resources.getDrawable(R.drawable.mb_readlib_remark_cursor));
    this.magnifierRect = new Rect();
    this.magnifierRect.right = this.magnifierBackground.getIntrinsicWidth();
    this.magnifierRect.bottom = this.magnifierBackground.getIntrinsicHeight();
    // The ARGB bitmap holds the circular mask with transparency, while the RGB_565 bitmap only
    // receives copied page pixels and needs no alpha.
    this.magnifierBitmap = Bitmap.createBitmap(this.magnifierRect.right, this.magnifierRect.bottom, Bitmap.Config.ARGB_8888);
    this.magnifierContent = Bitmap.createBitmap(this.magnifierRect.right, this.magnifierRect.bottom, Bitmap.Config.RGB_565);
    this.magnifierCanvas = new Canvas(this.magnifierBitmap);
    this.contentCanvas = new Canvas(this.magnifierContent);
    this.magnifierPaint = new Paint();
    this.magnifierPaint.setStyle(Paint.Style.FILL);
    this.magnifierPaint.setFilterBitmap(true);
    this.srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    this.magnifierInset = (this.magnifierRect.right / 20);
    this.cursorWidth = this.cursorDrawable.getIntrinsicWidth();
    this.cursorHeight = this.cursorDrawable.getIntrinsicHeight();
    this.startHandleRect = new Rect();
    updateStartHandle(item);
    this.endHandleRect = new Rect();
    updateEndHandle(item);
    setTouchPoint(x, y);
    // getEdgeDirection uses this captured value for the rest of the selection.
    this.scrollMode = this.host.getPageScrollMode();
    // Stops any page flip that is under way, so the page under the finger stays put while the
    // selection starts.
    this.host.stopFlip();
    this.host.invalidate();
    return true;
  }

  /**
   * Centres the cursor on the glyph's left edge and sits it on top of the glyph. For example, with
   * bounds left 100 and top 300 and a 40×60 cursor, the rectangle is (80, 240, 120, 300).
   */
  private void updateStartHandle(PageItem item) {
    RectF bounds = item.bounds;
    int left = (int)(bounds.left - this.cursorWidth / 2);
    int right = left + this.cursorWidth;
    int top = (int)(bounds.top - this.cursorHeight);
    int bottom = (int)bounds.top;
    this.startHandleRect.set(left, top, right, bottom);
  }

  /**
   * Centres the cursor on the glyph's right edge and hangs it below the glyph. With right 130,
   * bottom 330 and a 40×60 cursor, the rectangle is (110, 330, 150, 390).
   */
  private void updateEndHandle(PageItem item) {
    RectF bounds = item.bounds;
    int left = (int)(bounds.right - this.cursorWidth / 2);
    int right = left + this.cursorWidth;
    int top = (int)bounds.bottom;
    int bottom = (int)(bounds.bottom + this.cursorHeight);
    this.endHandleRect.set(left, top, right, bottom);
  }

  private void setTouchPoint(float x, float y) {
    this.touchX = x;
    this.touchY = y;
  }

  public boolean isSelecting()
  {
    return this.activeItem != null;
  }

  public boolean isReleased() {
    return this.state == SelectionState.released;
  }

  /**
   * Uses half-open ranges: the left and top edges count as inside, the right and bottom edges do
   * not.
   */
  private boolean isInContentArea(float x, float y) {
    MeasureTool measureTool = MeasureTool.getInstance();
    float left = measureTool.getPageHorizontalSpacing();
    float right = left + measureTool.getContentWidth();
    float top = measureTool.getBaselineY();
    float bottom = top + measureTool.getContentHeight();
    return (x >= left) && (x < right) && (y >= top) && (y < bottom);
  }

  /**
   * Returns 1 when the point lies in a corner that flips forward, -1 for a corner that flips back, 0 otherwise.
   */
  private int getEdgeDirection(float x, float y)
  {
    MeasureTool measureTool = MeasureTool.getInstance();
    int screenWidth = measureTool.getScreenWidth();
    int screenHeight = measureTool.getScreenHeight();
    float footerHeight = measureTool.getFooterHeight();
    // The corner band is the footer height plus the font size. With a footer of 40 and a font of
    // 30, the band is 70 px, so on a 1080×1920 screen the forward corner needs x ≥ 1010 and y ≥
    // 1850.
    float edge = footerHeight + measureTool.getFontSize();
    float rightEdge = screenWidth - edge;
    float bottomEdge = screenHeight - edge;
    // In mode 0 only the bottom-right corner flips forward and only the top-left corner flips
    // back. Other modes add bottom-left as a forward corner and top-right as a back corner.
    if (this.scrollMode == 0) {
      if ((x >= rightEdge) && (y >= bottomEdge)) {
        return 1;
      }
      if ((x <= edge) && (y <= edge))
        return -1;
    }
    else {
      if (((x >= rightEdge) && (y >= bottomEdge)) || ((x <= edge) && (y >= bottomEdge))) {
        return 1;
      }
      if (((x <= edge) && (y <= edge)) || ((x >= rightEdge) && (y <= edge))) {
        return -1;
      }
    }
    return 0;
  }

  /**
   * Tests whether a touch hits a handle, checking only the handles whose glyph is on this
   * renderer's page. The start handle is tested first, so it wins where the two rectangles
   * overlap. A hit makes that end active and records which handle is held.
   */
  public boolean pickHandle(PageRenderer renderer, float offsetX, float offsetY, MotionEvent event)
  {
    boolean startOnPage = isOnPage(renderer, this.startItem);
    boolean endOnPage = isOnPage(renderer, this.endItem);
    if ((startOnPage) || (endOnPage)) {
      float x = event.getX();
      float y = event.getY();
      int localX = (int)(x - offsetX);
      int localY = (int)(y - offsetY);
      if ((startOnPage) && (this.startHandleRect.contains(localX, localY))) {
        this.activeItem = this.startItem;
        this.state = SelectionState.selecting;
        this.dragHandle = -1;
        return true;
      }
      if ((endOnPage) && (this.endHandleRect.contains(localX, localY))) {
        this.activeItem = this.endItem;
        this.state = SelectionState.selecting;
        this.dragHandle = 1;
        return true;
      }
    }
    return false;
  }

  /**
   * The action follows the MotionEvent codes: 0 down, 1 up, 2 move, 3 cancel.
   */
  public boolean onTouchEvent(PageRenderer renderer, float x, float y, int action, float offsetX, float offsetY)
  {
    // Touches are ignored unless beginSelection has set a host and a selection exists.
    if ((this.host == null) || (this.activeItem == null)) {
      return false;
    }
    // The screen point is stored before any early return so the magnifier follows the finger even
    // when the glyph does not change.
    setTouchPoint(x, y);
    float localX = x - offsetX;
    float localY = y - offsetY;
    if (action == 2) {
      // A down that missed both handles sets nul, so moves are ignored until a later down lands on
      // a handle.
      if (this.state == SelectionState.nul)
        return false;
      dismissNotePopup();
      PageItem item;
      // A held handle sits beside its glyph, so the probe point is shifted back toward the text by
      // half the cursor height (30 px for a 60 px cursor): down for the start handle above, up for
      // the end handle below.
      if ((this.dragHandle != 0) && (this.state == SelectionState.selecting)) {
        if (this.dragHandle == -1) {
          localY += this.cursorHeight / 2;
        } else {
          localY -= this.cursorHeight / 2;
        }
        // With initial set to false, the search is made relative to the end that stays fixed.
        item = findSpanAt(renderer, localX, localY, false);
      } else {
        item = findSpanAt(renderer, localX, localY, false);
      }
      // The finger is still on the same glyph, so only corner page-flipping is considered and no
      // redraw of the range is reported.
      if (item == this.activeItem) {
        adjustScrollMode(x, y);
        this.host.invalidate();
        return false;
      }
      if (this.state == SelectionState.prepare)
        this.state = SelectionState.selecting;
      // While the start end moves, a glyph that still precedes endItem simply becomes the new
      // start. Otherwise the ends cross: the old end becomes the start and the moving end
      // continues as endItem. For example, with start at glyph 5 and end at 10, dragging to glyph
      // 12 gives start 10 and end 12. dragHandle is cleared because the handle offset no longer
      // matches the moving end.
      if (this.activeItem == this.startItem) {
        if (item.precedes(this.endItem)) {
          this.activeItem = item;
          this.startItem = item;
        } else {
          this.startItem = this.endItem;
          this.activeItem = (this.endItem = item);
          this.dragHandle = 0;
        }
      }
      else if (item.precedes(this.startItem)) {
        this.endItem = this.startItem;
        this.activeItem = (this.startItem = item);
        this.dragHandle = 0;
      } else {
        this.activeItem = (this.endItem = item);
      }
      // Both handles are rebuilt from the glyph bounds so they track the swapped or moved ends.
      updateStartHandle(this.startItem);
      updateEndHandle(this.endItem);
      // Page flipping is stopped whenever the finger has moved onto a new glyph.
      this.host.setFlipDirection(0);
      this.host.invalidate();
      return true;
    }
    // Unlike pickHandle, the down path does not check whether the handle's glyph is on this page.
    if (action == 0) {
      int touchLocalX = (int)localX;
      int touchLocalY = (int)localY;
      if (this.startHandleRect.contains(touchLocalX, touchLocalY)) {
        this.activeItem = this.startItem;
        this.state = SelectionState.selecting;
        this.dragHandle = -1;
        return true;
      }
      if (this.endHandleRect.contains(touchLocalX, touchLocalY)) {
        this.activeItem = this.endItem;
        this.state = SelectionState.selecting;
        this.dragHandle = 1;
        return true;
      }
      this.state = SelectionState.nul;
      return false;
    }
    // On a nul release the selection is dropped. On a remarking release the note is saved and the
    // selection is dropped. From prepare or selecting, the selection is committed and kept visible
    // as released. A release in the released state only clears dragHandle.
    if (action == 1) {
      if (this.state == SelectionState.nul) {
        reset(true);
      } else if (this.state == SelectionState.remarking) {
        commitSelection(offsetX, offsetY);
        reset(true);
      } else if ((this.state == SelectionState.prepare) || (this.state == SelectionState.selecting)) {
        commitSelection(offsetX, offsetY);
        this.state = SelectionState.released;
        this.host.setFlipDirection(0);
        this.host.invalidate();
      }
      this.dragHandle = 0;
      return true;
    }
    // A cancelled gesture drops the selection.
    if (action == 3) {
      reset(true);
      return true;
    }
    return false;
  }

  /**
   * Returns the selector to its idle state. It recycles both magnifier bitmaps, stops any flip,
   * optionally repaints the host before letting go of it, and dismisses the popup. The tip
   * drawable is cleared too, so getTipBitmap reloads it later.
   */
  public void reset(boolean repaint) {
    this.endItem = null;
    this.startItem = null;
    this.activeItem = null;
    this.state = SelectionState.nul;
    this.pageSelections.clear();
    setTouchPoint(0.0F, 0.0F);
    this.tipDrawable = null;
    this.cursorDrawable = null;
    this.magnifierBackground = null;
    this.magnifierRect = null;
    this.cursorHeight = 0;
    this.cursorWidth = 0;
    this.endHandleRect = null;
    this.startHandleRect = null;
    this.dragHandle = 0;
    this.scrollMode = 0;
    if (this.host != null) {
      this.host.setFlipDirection(0);
      if (repaint)
        this.host.invalidate();
      this.host = null;
    }
    if (this.magnifierBitmap != null) {
      this.magnifierBitmap.recycle();
      this.magnifierBitmap = null;
    }
    if (this.magnifierContent != null) {
      this.magnifierContent.recycle();
      this.magnifierContent = null;
    }
    this.magnifierCanvas = null;
    this.contentCanvas = null;
    this.magnifierPaint = null;
    this.srcInMode = null;
    dismissNotePopup();
  }

  /**
   * Returns the glyph at a page-local point, falling back to the current activeItem when the strip
   * reports no glyph. During a drag the search uses findAdjacent relative to the opposite end:
   * endItem while the start moves, startItem otherwise.
   */
  public PageItem findSpanAt(PageRenderer renderer, float x, float y, boolean initial)
  {
    PageStrip selection = getPageSelection(renderer);
    if (selection == null) return null;
    PageItem item;
    if (initial)
      item = selection.findItem(this.activeItem, x, y);
    else {
      item = selection.findAdjacent(this.activeItem == this.startItem ? this.endItem : this.startItem, x, y);
    }
    if (item == null)
      item = this.activeItem;
    return item;
  }

  /**
   * Returns the strip already created for this renderer. If there is none, it inserts a new strip
   * before the first one it precedes, or appends it at the end. For example, with [page 3, page
   * 5], a strip for page 4 lands at index 1.
   */
  public PageStrip getPageSelection(PageRenderer renderer)
  {
    Iterator iterator = this.pageSelections.iterator();
    while (iterator.hasNext()) {
      PageStrip existing = (PageStrip)iterator.next();
      if (existing.host == renderer)
        return existing;
    }
    PageStrip created = new PageStrip(renderer);

    // keep the list ordered by page position
    int count = this.pageSelections.size();
    int index = 0;
    while (index < count) {
      if (created.precedes(this.pageSelections.get(index)))
      {
        break;
      }
      index++;
    }
    this.pageSelections.add(index, created);
    return created;
  }

  /**
   * Always returns true. A page lying between the start and end pages has every line highlighted.
   * A page holding one or both ends gets a partial range. Other pages draw nothing. Drawing is
   * translated by the offsets into page-local space.
   */
  public boolean drawSelection(Canvas canvas, PageRenderer renderer, float offsetX, float offsetY)
  {
    if (this.activeItem == null)
      return true;
    boolean startOnPage = isOnPage(renderer, this.startItem);
    boolean endOnPage = isOnPage(renderer, this.endItem);
    PageStrip startSelection = this.startItem.strip.measurer;
    PageStrip endSelection = this.endItem.strip.measurer;
    applySelectionColor();
    // the whole page lies inside the selection
    if ((startSelection.precedes(renderer)) && (endSelection.follows(renderer))) {
      PageStrip selection = getPageSelection(renderer);
      if (selection != null) {
        int saveCount = canvas.save();
        canvas.translate(offsetX, offsetY);
        selection.drawStrips(canvas, this.state, 0, selection.strips.length - 1, this.highlightPaint);
        canvas.restoreToCount(saveCount);
        return true;
      }
    }
    if ((startOnPage) || (endOnPage)) {
      int saveCount = canvas.save();
      canvas.translate(offsetX, offsetY);
      drawSelectionRange(canvas, startOnPage, endOnPage, this.state);
      canvas.restoreToCount(saveCount);
    }
    return true;
  }

  /**
   * The theme's selection colour replaces the whole colour, including alpha. Without a theme, the
   * paint keeps whatever colour it last had.
   */
  private void applySelectionColor()
  {
    ThemeStyle theme = MeasureTool.getInstance().getPageConfig();
    if (theme != null) {
      this.highlightPaint.setColor(theme.noteTextSelColor);
    }
    if (this.state != SelectionState.remarking)
    {
    }
  }

  /**
   * Paints saved notes onto a page. Each note's character range is its begin and end index plus
   * its chapter offset, and it is compared with each line's range [lineStart, lineEnd). For
   * example, a line starting at 100 with 20 glyphs covers 100 to 119, and a note from 105 to 112
   * lights glyphs 5 to 12 and gets a tip icon after glyph 12 when it has a remark.
   */
  public void drawNotes(Canvas canvas, PageRenderer renderer, float offsetX, float offsetY)
  {
    List<NoteInfo> notes = renderer.getNotes();
    if ((notes == null) || (notes.size() == 0)) {
      return;
    }
    PageStrip selection = getPageSelection(renderer);
    TextLine2[] lines = selection.strips;
    MeasureTool measureTool = MeasureTool.getInstance();
    // A note is kept when its book type is 2 or when isEixstIn accepts these two paragraph metrics
    // values.
    int chapterId = renderer.getParagraph().metrics.getEnd();
    int chapterIndex = renderer.getParagraph().metrics.getLength();
    int saveCount = canvas.save();
    canvas.translate(offsetX, offsetY);
    int queueOffset = 0;
    for (NoteInfo note : notes) {
      if ((note.getBookType() != 2)
          && !note.isEixstIn(chapterId, chapterIndex))
      {
        continue;
      }
      int begin = note.getBeginIndex() + note.getCharIndexInChapter();
      int end = note.getEndIndex() + note.getCharIndexInChapter();
      int colorType = note.getColorType();
      ThemeStyle theme = measureTool.getPageConfig();
      // A non-zero colour type picks a theme colour; type 0 falls back to the selection colour.
      if ((colorType != 0) && (theme != null))
        this.highlightPaint.setColor(theme.getColor(colorType));
      else if (theme != null) {
        this.highlightPaint.setColor(theme.noteTextSelColor);
      }
      for (int lineIndex = 0; lineIndex < lines.length; lineIndex++) {
        PageItem[] glyphs = lines[lineIndex].glyphs;
        TextSpan span = lines[lineIndex].segment.owner;
        // With the secondary queue on, line offsets are shifted by the paragraph metrics level,
        // and the shift carries over to later lines and notes.
        if (useSecondaryQueue(span)) {
          queueOffset = span.getParagraph().metrics.level;
        }
        int lineStart = span.getContentStart() + lines[lineIndex].segment.startIndex - span.getStartIndex() + queueOffset;
        int lineEnd = glyphs.length + lineStart;
        // An overlap test in which the note's end is inclusive and lineEnd is exclusive.
        if ((end >= lineStart) && (begin < lineEnd)) {
          // The four branches cover a note spanning the whole line, a note inside the line, a note
          // starting in the line and running on, and a note ending in the line.
          if ((begin < lineStart) && (end >= lineEnd)) {
            selection.drawSegment(canvas, SelectionState.remarking, glyphs, 0, glyphs.length - 1, this.highlightPaint);
          } else if ((begin >= lineStart) && (end < lineEnd)) {
            int last = end - lineStart;
            selection.drawSegment(canvas, SelectionState.remarking, glyphs, begin - lineStart, last, this.highlightPaint);
            if (note.hasRemark())
              selection.drawIcon(canvas, glyphs, last, getTipBitmap().getBitmap());
          } else if (begin >= lineStart) {
            selection.drawSegment(canvas, SelectionState.remarking, glyphs, begin - lineStart, glyphs.length - 1, this.highlightPaint);
          } else if (end < lineEnd) {
            int last = end - lineStart;
            selection.drawSegment(canvas, SelectionState.remarking, glyphs, 0, last, this.highlightPaint);
            if (note.hasRemark()) {
              selection.drawIcon(canvas, glyphs, last, getTipBitmap().getBitmap());
            }
            // The note ends on this line, so the later lines are skipped for it.
            break;
          }
        }
      }
    }

    canvas.restoreToCount(saveCount);
  }

  /**
   * Hit-tests the remark tip icons. Only notes whose pId equals the page paragraph's getEnd value
   * are checked. For each line that contains the note's end index, iconBounds tests the touch
   * point against the icon drawn after the last glyph. The first hit copies its bounds into
   * outBounds and returns the note; otherwise the method returns null.
   */
  public NoteInfo findNoteAt(PageRenderer renderer, float x, float y, RectF outBounds)
  {
    List<NoteInfo> notes = renderer.getNotes();
    if ((notes == null) || (notes.size() == 0))
    {
      return null;
    }
    PageStrip selection = getPageSelection(renderer);
    TextLine2[] lines = selection.strips;

    Iterator<NoteInfo> iterator = notes.iterator();
    while (iterator.hasNext()) {
      NoteInfo note = iterator.next();
      if (note.getpId() != renderer.getParagraph().metrics.getEnd())
      {
        continue;
      }
      int begin = note.getBeginIndex() + note.getCharIndexInChapter();
      int end = note.getEndIndex() + note.getCharIndexInChapter();

      for (int lineIndex = 0; lineIndex < lines.length; lineIndex++) {
        PageItem[] glyphs = lines[lineIndex].glyphs;
        TextSpan span = lines[lineIndex].segment.owner;
        int lineStart = span.getContentStart() + lines[lineIndex].segment.startIndex - span.getStartIndex();
        if (useSecondaryQueue(span))
          lineStart += span.getParagraph().metrics.level;
        int lineEnd = glyphs.length + lineStart;
        // Both clauses require the end index to fall inside this line, because the icon is drawn
        // after the note's last glyph.
        if (((begin >= lineStart) && (end < lineEnd)) || ((end >= lineStart) && (end < lineEnd)))
        {
          int last = end - lineStart;
          if (note.hasRemark()) {
            RectF iconBounds = selection.iconBounds(glyphs, last, getTipBitmap().getBitmap(), x, y);
            if (iconBounds != null) {
              outBounds.set(iconBounds);
              return note;
            }
          }
        }
      }
    }

    return null;
  }

  /**
   * Loaded lazily through the page view's resources and cleared by reset.
   */
  public BitmapDrawable getTipBitmap() {
    if (this.tipDrawable == null) {
      this.tipDrawable = ((BitmapDrawable)ReadPageView.getInstance().getResources().getDrawable(R.drawable.mb_readlib_remark_tip));
    }
    return this.tipDrawable;
  }

  public void drawHandles(Canvas canvas, PageRenderer renderer) {
    drawHandles(canvas, renderer, this.highlightPaint);
  }

  /**
   * Sets the shared highlight paint to full opacity so the handles draw solid. That alpha stays on
   * the paint until a later setColor replaces it.
   */
  private void drawHandles(Canvas canvas, PageRenderer renderer, Paint paint)
  {
    // No handles are drawn while remarking.
    if (this.state == SelectionState.remarking) {
      return;
    }
    boolean startOnPage = isOnPage(renderer, this.startItem);
    boolean endOnPage = isOnPage(renderer, this.endItem);

    paint.setAlpha(255);
    if (startOnPage) {
      drawStartHandle(canvas, paint);
    }
    if (endOnPage)
      drawEndHandle(canvas, paint);
  }

  private void drawSelectionRange(Canvas canvas, boolean startOnPage, boolean endOnPage, SelectionState selectionState) {
    drawSelectionRange(canvas, startOnPage, endOnPage, selectionState, this.highlightPaint);
  }

  /**
   * With both ends on the page, the range from start to end is drawn. With only the start on the
   * page, it runs from the start to the page end (null end). With only the end on the page, it
   * runs from the page start to the end.
   */
  private void drawSelectionRange(Canvas canvas, boolean startOnPage, boolean endOnPage, SelectionState selectionState, Paint paint) {
    if ((startOnPage) && (endOnPage)) {
      PageStrip selection = this.startItem.strip.measurer;
      selection.drawBetween(canvas, selectionState, this.startItem, this.endItem, paint);
    } else if (startOnPage) {
      PageStrip selection = this.startItem.strip.measurer;
      selection.drawBetween(canvas, selectionState, this.startItem, null, paint);
    } else if (endOnPage) {
      PageStrip selection = this.endItem.strip.measurer;
      selection.drawBetween(canvas, selectionState, null, this.endItem, paint);
    }
  }

  /**
   * Shows the region around the active glyph in a circular lens near the finger. It is skipped
   * when nothing is being dragged or when the active glyph is on another page.
   */
  public void drawMagnifier(Canvas canvas, PageRenderer renderer, float offsetX, float offsetY) {
    if ((this.state == SelectionState.nul) || (this.state == SelectionState.released)) {
      return;
    }

    if (!isOnPage(renderer, this.activeItem)) {
      return;
    }

    boolean startOnPage = isOnPage(renderer, this.startItem);
    boolean endOnPage = isOnPage(renderer, this.endItem);

    PageItem item = this.activeItem;

    Rect sourceRect = new Rect((int)item.bounds.left, (int)item.bounds.top, (int)item.bounds.right, (int)item.bounds.bottom);

    int halfWidth = this.magnifierRect.right >> 1;
    int radius = halfWidth - this.magnifierInset;
    int halfHeight = this.magnifierRect.bottom / 2;
    int itemWidth = (int)item.bounds.width();
    int itemHeight = (int)item.bounds.height();
    // Builds a source area the size of the magnifier. For the start end, it is centred on the
    // glyph's left edge and its bottom edge. For the end, it is centred on the right edge and the
    // top edge. A 200×160 magnifier over a start glyph at (100, 300, 130, 340) gives (0, 260, 200,
    // 420).
    if (item == this.startItem) {
      sourceRect.left -= halfWidth;
      sourceRect.right = (sourceRect.right + halfWidth - itemWidth);
      sourceRect.top = (sourceRect.top - halfHeight + itemHeight);
      sourceRect.bottom += halfHeight;
    } else {
      sourceRect.left = (sourceRect.left - halfWidth + itemWidth);
      sourceRect.right += halfWidth;
      sourceRect.top -= halfHeight;
      sourceRect.bottom = (sourceRect.bottom + halfHeight - itemHeight);
    }

    int screenWidth = MeasureTool.getInstance().getScreenWidth();
    // The source is shifted sideways, not cropped, so it stays within the screen width.
    if (sourceRect.left < 0)
      sourceRect.offset(-sourceRect.left, 0);
    else if (sourceRect.right > screenWidth) {
      sourceRect.offset(screenWidth - sourceRect.right, 0);
    }

    float localX = this.touchX - offsetX;
    float localY = this.touchY - offsetY;
    // The lens is drawn 1.5 heights above the touch. For example, with a 160 px height the lift is
    // 240 px, so a touch at screen y 200 would go above the top and the lens is placed half a
    // height below the touch instead.
    float lift = (float)(this.magnifierRect.bottom * 1.5D);
    float drawX = localX - halfWidth;
    if (drawX < 0.0F)
      drawX = 0.0F;
    else if (drawX + this.magnifierRect.right > screenWidth)
      drawX = screenWidth - this.magnifierRect.right;
    float drawY;
    if (this.touchY - lift < 0.0F)
      drawY = localY + halfHeight;
    else {
      drawY = localY - lift;
    }
    float center = this.magnifierRect.right >> 1;
    if (renderer.getBitmap() != null) {
      // Copies the page pixels from the source area into the content bitmap, scaled to the
      // magnifier rectangle.
      this.contentCanvas.drawBitmap(renderer.getBitmap(), sourceRect, this.magnifierRect, null);
    }
    int saveCount = this.contentCanvas.save();
    // The content canvas is shifted so the selection and handles, which are drawn in page-local
    // coordinates, land on the copied pixels.
    this.contentCanvas.translate(-sourceRect.left, -sourceRect.top);
    applySelectionColor();
    drawSelectionRange(this.contentCanvas, startOnPage, endOnPage, this.state);
    drawHandles(this.contentCanvas, renderer);
    this.contentCanvas.restoreToCount(saveCount);
    // clip the enlarged content to a circle
    this.magnifierCanvas.drawColor(Color.TRANSPARENT);
    this.magnifierPaint.setXfermode(null);
    // The circle is centred at half the width on both axes. With SRC_IN set next, the content
    // keeps only the pixels that fall inside the circle.
    this.magnifierCanvas.drawCircle(center, center, radius, this.magnifierPaint);
    this.magnifierPaint.setXfermode(this.srcInMode);
    if (this.magnifierContent != null) {
      this.magnifierCanvas.drawBitmap(this.magnifierContent, 0.0F, 0.0F, this.magnifierPaint);
    }
    if (this.magnifierBitmap != null) {
      canvas.drawBitmap(this.magnifierBitmap, drawX, drawY, null);
    }
    // The background frame is drawn over the lens at the same position.
    if (this.magnifierBackground != null) {
      Bitmap background = this.magnifierBackground.getBitmap();
      if (background != null)
        canvas.drawBitmap(background, drawX, drawY, null);
    }
  }

  private void drawStartHandle(Canvas canvas, Paint paint)
  {
    canvas.drawBitmap(this.cursorDrawable.getBitmap(), this.startHandleRect.left, this.startHandleRect.top, paint);
  }

  /**
   * Reuses the start cursor bitmap, rotated 180° about its own centre and then moved to the end
   * rectangle.
   */
  private void drawEndHandle(Canvas canvas, Paint paint) {
    this.cursorMatrix.reset();
    this.cursorMatrix.postRotate(180.0F, this.cursorWidth / 2, this.cursorHeight / 2);
    this.cursorMatrix.postTranslate(this.endHandleRect.left, this.endHandleRect.top);
    canvas.drawBitmap(this.cursorDrawable.getBitmap(), this.cursorMatrix, paint);
  }

  /**
   * A null item is never on a page; otherwise the item's strip must belong to this renderer.
   */
  private boolean isOnPage(PageRenderer renderer, PageItem item) {
    return (item != null) && (renderer == item.strip.measurer.host);
  }

  /**
   * Called while the finger stays on one glyph, to flip toward the corner being touched. Once the
   * start and end pages are more than two list positions apart (for example indices 0 and 3), a
   * flip that would widen the selection is refused: back while dragging the start, or forward
   * while dragging the end.
   */
  private void adjustScrollMode(float x, float y) {
    if (this.activeItem == null) {
      this.host.setFlipDirection(0);
      return;
    }
    int direction = getEdgeDirection(x, y);
    if (direction == 0) {
      this.host.setFlipDirection(0);
      return;
    }
    int startIndex = this.pageSelections.indexOf(this.startItem.strip.measurer);
    int endIndex = this.pageSelections.indexOf(this.endItem.strip.measurer);
    if (endIndex - startIndex > 2) {
      if (((direction == -1) && (this.activeItem == this.startItem)) || ((direction == 1) && (this.activeItem == this.endItem)))
      {
        this.host.setFlipDirection(0);
        return;
      }
    }
    this.host.setFlipDirection(direction);
  }

  /**
   * Gives the popup anchor only when the active end is on the same page as the start; otherwise it
   * returns null.
   */
  private PointF getStartAnchor() {
    if (this.activeItem.strip.measurer == this.startItem.strip.measurer) {
      return getStartHandlePoint(this.startItem, this.endItem);
    }
    return null;
  }

  /**
   * x is the midpoint between the start's left edge and either the end's right edge (when both are
   * on one line) or the right edge of the start line's last glyph. With left 100 and right 300, x
   * is 200. y is one cursor height above the start glyph, and the cursor height is 0 after reset.
   */
  public static PointF getStartHandlePoint(PageItem start, PageItem end) {
    if ((start == null) || (instance == null)) {
      return null;
    }
    PageItem rightItem;
    if ((end == null) || (start.strip != end.strip))
      rightItem = start.strip.glyphs[(start.strip.glyphs.length - 1)];
    else
      rightItem = end;
    float sum = rightItem.bounds.right + start.bounds.left;
    float x = sum / 2.0F;
    float y = start.bounds.top - instance.cursorHeight;
    return new PointF(x, y);
  }

  private PointF getEndAnchor() {
    if (this.activeItem.strip.measurer == this.endItem.strip.measurer) {
      return getEndHandlePoint(this.startItem, this.endItem);
    }
    return null;
  }

  /**
   * Mirror of the start point: x is the midpoint between the end's right edge and the start's left
   * edge, or the end line's first glyph when the ends are on different lines. y is one cursor
   * height below the end glyph.
   */
  public static PointF getEndHandlePoint(PageItem start, PageItem end) {
    if ((end == null) || (instance == null)) {
      return null;
    }
    PageItem leftItem;
    if ((start == null) || (start.strip != end.strip))
      leftItem = end.strip.glyphs[0];
    else
      leftItem = start;
    float sum = end.bounds.right + leftItem.bounds.left;
    float x = sum / 2.0F;
    float y = end.bounds.bottom + instance.cursorHeight;
    return new PointF(x, y);
  }

  /**
   * Maps a content offset to a glyph on this page. Offsets outside the span from the first line's
   * start to the last line's end return null. Otherwise the glyph at offset minus lineStart is
   * returned; for example, a line starting at 50 with 30 glyphs maps offset 62 to glyphs[12].
   */
  public static PageItem findSpanAtOffset(PageStrip selection, int offset)
  {
    if ((selection.strips == null) || (selection.strips.length == 0)) {
      return null;
    }
    TextLine2 firstLine = selection.strips[0];
    TextLine2 lastLine = selection.strips[(selection.strips.length - 1)];
    int rangeStart = firstLine.segment.owner.getContentStart() + firstLine.segment.startIndex - firstLine.segment.owner.getStartIndex();
    int rangeEnd = lastLine.segment.owner.getContentStart() + lastLine.segment.startIndex + lastLine.glyphs.length - lastLine.segment.owner.getStartIndex();
    if (ReaderControl.useSecondaryQueue) {
      rangeStart += firstLine.segment.owner.getParagraph().metrics.level;
      rangeEnd += lastLine.segment.owner.getParagraph().metrics.level;
    }
    if ((offset < rangeStart) || (offset >= rangeEnd)) {
      return null;
    }
    for (TextLine2 line : selection.strips) {
      int lineStart = line.segment.owner.getContentStart() + line.segment.startIndex - line.segment.owner.getStartIndex();
      if (ReaderControl.useSecondaryQueue)
        lineStart += line.segment.owner.getParagraph().metrics.level;

      int lineEnd = line.glyphs.length + lineStart;
      if ((offset >= lineStart) && (offset < lineEnd)) {
        return line.glyphs[(offset - lineStart)];
      }
    }

    return null;
  }

  /**
   * Builds notes from the current selection, one per chapter it covers, then saves them or shows the note popup.
   */
  private void commitSelection(float offsetX, float offsetY)
  {
    if (this.activeItem == null)
      return;
    // The positions of the start and end pages in the ordered list bound the page loop below.
    int startIndex = this.pageSelections.indexOf(this.startItem.strip.measurer);
    int endIndex = this.pageSelections.indexOf(this.endItem.strip.measurer);
    TextLine2 currentLine = this.startItem.strip;
    TextSpan currentSpan = this.startItem.strip.segment.owner;
    // textStart indexes the span's raw text, while noteBegin is the same point in content offsets.
    int textStart = currentLine.segment.startIndex + this.startItem.index;
    int noteBegin = currentLine.segment.owner.getContentStart() + textStart - currentLine.segment.owner.getStartIndex();
    int queueOffset = 0;
    float progress = 0.0F;

    // Without the page view there is no page mode or context, so the failure is reported through
    // Bugly as a caught exception and nothing is committed.
    if (ReadPageView.getInstance() == null) {
      Exception exception = new NullPointerException(RemarkSelector.class.getSimpleName() + "::ReadExView.getInstance() == null " + 1045);
      CrashReport.postCatchedException(exception);
      return;
    }

    int readMode = ReadPageView.getInstance().getController().getPageMode();

    List<NoteInfo> notes = new ArrayList();

    int bookId = currentSpan.getParagraph().metrics.getStart();

    // The anchors are read before the loop so the popup can be placed next to the ends.
    PointF startAnchor = getStartAnchor();
    PointF endAnchor = getEndAnchor();

    StringBuilder builder = new StringBuilder();
    TextLine2 line = null;
    TextSpan span = null;
    // Walks every selected line. On the start page it begins at the start glyph's line, on the end
    // page it stops at the end glyph's line, and pages in between are read whole.
    for (int stripIndex = startIndex; stripIndex <= endIndex; stripIndex++) {
      TextLine2[] lines = this.pageSelections.get(stripIndex).strips;
      int from = 0;
      int last = lines.length - 1;
      if (stripIndex == startIndex)
        from = this.startItem.strip.index;
      int to = stripIndex == endIndex ? this.endItem.strip.index : last;
      for (; from <= to; from++) {
        line = lines[from];
        span = line.segment.owner;
        // Text is appended only at span boundaries. The rest of the previous span, from textStart
        // to its end index, is added followed by a '§' separator.
        if (span != currentSpan) {
          builder.append(currentSpan.getRawText().substring(textStart, currentSpan.getEndIndex()));
          builder.append('\u00a7');
          int previousChapterId = currentSpan.getParagraph().metrics.getEnd();
          int spanChapterIndex = currentSpan.getParagraph().metrics.getLength();
          int chapterId = span.getParagraph().metrics.getEnd();
          int chapterIndex = span.getParagraph().metrics.getLength();
          // The note is split when either paragraph metrics value differs between the two spans.
          if ((previousChapterId != chapterId) || ((previousChapterId == chapterId) && (spanChapterIndex != chapterIndex))) {
            // the selection enters another chapter: the text collected so far becomes its own note
            NoteInfo note = new NoteInfo(String.valueOf(bookId));
            int noteEnd = currentSpan.getEndIndex() - 1;
            if (useSecondaryQueue(currentSpan)) {
              queueOffset = currentSpan.getParagraph().metrics.level;
              // The progress value is computed only when the secondary queue is on; otherwise it
              // keeps its last value, starting at 0.
              progress = ReadPageView.getInstance().computePercent(currentLine.segment, noteBegin);
            }
            note.setData(previousChapterId, spanChapterIndex, noteBegin, noteEnd, queueOffset, progress, builder.toString(), readMode);
            notes.add(note);
            builder.delete(0, builder.length());
            // The next note begins at the new span's line start, expressed in content offsets.
            noteBegin = line.segment.startIndex + span.getContentStart() - span.getStartIndex();
          }
          textStart = line.segment.startIndex;
          currentSpan = span;
          currentLine = line;
        }
      }
    }
    TextLine2 endLine = this.endItem.strip;
    int textEnd = endLine.segment.startIndex + this.endItem.index;
    // The end glyph is included, so the substring runs to textEnd + 1. For example, a segment
    // start of 40 and an end index of 5 copy up to raw index 46 exclusive.
    builder.append(currentSpan.getRawText().substring(textStart, textEnd + 1));
    int noteEnd = textEnd + endLine.segment.owner.getContentStart() - endLine.segment.owner.getStartIndex();
    int chapterId = currentSpan.getParagraph().metrics.getEnd();
    int chapterIndex = span.getParagraph().metrics.getLength();

    if (useSecondaryQueue(currentSpan)) {
      queueOffset = currentSpan.getParagraph().metrics.level;
      progress = ReadPageView.getInstance().computePercent(line.segment, noteBegin);
    }

    NoteInfo note = new NoteInfo(String.valueOf(bookId));
    note.setData(chapterId, chapterIndex, noteBegin, noteEnd, queueOffset, progress, builder.toString(), readMode);
    notes.add(note);
    for (NoteInfo listed : notes) {
    }
    boolean fromStart = this.activeItem == this.startItem;
    // In remarking, only the last built note is saved and the page lines are refreshed; otherwise
    // every note goes to the popup.
    if (this.state == SelectionState.remarking)
    {
      NoteManager.saveNote(note);
      ReadPageView.getInstance().getScheduler().refreshLines();
    }
    else
      showNotePopup(notes, startAnchor, endAnchor, offsetX, offsetY, fromStart, 0);
  }

  /**
   * Ignores its argument and returns the global reader flag.
   */
  private boolean useSecondaryQueue(TextSpan span)
  {
    return ReaderControl.useSecondaryQueue;
  }

  /**
   * Opens the note popup. If a popup is already open and its selected index is 1, the popup is
   * only closed and no new one opens; otherwise it is replaced. The anchor points are moved by the
   * offsets into screen space, which changes the passed PointF objects. Popup action 2 drops the
   * selection, action 3 resets the pages, and any other action does both.
   */
  public static void showNotePopup(List<NoteInfo> notes, PointF startPoint, PointF endPoint, float offsetX, float offsetY, boolean fromStart, int index)
  {
    if (noteDialog != null) {
      int selectedIndex = noteDialog.getSelectedIndex();
      if (selectedIndex == 1)
      {
        dismissNotePopup();

        return;
      }
      dismissNotePopup();
    }

    if (startPoint != null) {
      startPoint.x += offsetX;
      startPoint.y += offsetY;
    }
    if (endPoint != null) {
      endPoint.x += offsetX;
      endPoint.y += offsetY;
    }
    noteDialog = new NotePopupWindow(ReadPageView.getInstance().getContext(), startPoint, endPoint, fromStart);
    noteDialog.setActionListener(new NotePopupWindow.ActionListener()
    {
      @Override
      public void onAction(int action)
      {
        if (action == 2) {
          if (RemarkSelector.instance != null)
            RemarkSelector.instance.reset(true);
        }
        else if (action == 3)
          ReadPageView.getInstance().resetPages();
        else {
          ReadPageView.getInstance().resetPages();
          if (RemarkSelector.instance != null)
            RemarkSelector.instance.reset(true);
        }
      }
    });
    noteDialog.showNotes(notes, index);
  }

  /**
   * Returns true only when a showing popup was closed; a popup that is not showing stays
   * referenced.
   */
  public static boolean dismissNotePopup()
  {
    if ((noteDialog != null) && (noteDialog.isShowing())) {
      noteDialog.dismiss();
      noteDialog = null;
      return true;
    }
    return false;
  }
}
