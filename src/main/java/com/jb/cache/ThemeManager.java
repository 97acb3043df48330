/*
 * Loads the reader's day and night page themes from the bundled theme.xml asset, attaches colour
 * maps from color_maps.xml, and picks the active theme. getInstance builds the single instance,
 * then applyCurrentTheme selects a theme from the night flag and stored ids, applies its
 * background and hands it to MeasureTool as the page config. The constructor must run
 * loadThemesXml before loadColorMaps, because colour maps are attached by looking up themes that
 * are already in dayThemes and nightThemes. selectTheme may write a fallback id back into
 * UiConstants, and recycleInactiveThemes frees every theme except the one MeasureTool holds.
 */
package com.jb.cache;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;

import com.norrobex.AppConfig;
import com.norrobex.prefs.LocalSettings;
import com.jb.theme.ThemeStyle;
import com.jb.util.UiConstants;
import com.jb.pageview.MeasureTool;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ThemeManager {
    /**
     * Themes in theme.xml order; selectTheme's fallback and the colour-map lookup both depend on
     * this order and on each entry's type.
     */
    public ArrayList<ThemeStyle> dayThemes;
    public ArrayList<ThemeStyle> nightThemes;
    /**
     * Computed once when the class loads, from the external storage root; the constructor creates
     * its icon subfolder and empties it of .td files.
     */
    public static String themeDirectory = Environment.getExternalStorageDirectory() + "/NorroBex/ReadTheme";
    public Typeface typeface;

    /**
     * Set inside getInstance before applyCurrentTheme runs, so the nested getInstance call there
     * returns this object rather than building a second one.
     */
    private static ThemeManager instance = null;

    /**
     * Only the first call does the loading, theme selection and page-config setup; later calls
     * ignore the context and return the existing object.
     */
    public static ThemeManager getInstance(Activity context) {
        if (instance == null) {
            instance = new ThemeManager(context);
            ThemeStyle style = applyCurrentTheme(context);
            MeasureTool.getInstance().setPageConfig(style);
        }
        return instance;
    }

    private ThemeManager(Activity context) {
        dayThemes = new ArrayList<ThemeStyle>();
        nightThemes = new ArrayList<ThemeStyle>();

        // The field has no initializer, so on construction this always creates the default
        // typeface in normal style.
        if (typeface == null) {
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        }

        // Directory creation comes before the .td cleanup, so the listing below runs against a
        // folder that should exist; listFiles returns null if it does not, which the null check
        // covers.
        ensureIconDir();

        // Delete any .td files in the theme directory
        File dir = new File(themeDirectory);
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File directory, String fileName) {
                return fileName.endsWith(".td");
            }
        };
        // Runs once per process, as the constructor only runs for the first getInstance call, so
        // any .td file left in the theme directory from an earlier run is removed then.
        File[] files = dir.listFiles(filter);
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }

        // Order matters: loadColorMaps resolves each colour map to a theme with findThemeById,
        // which only sees themes already parsed here.
        loadThemesXml(context);
        loadColorMaps(context);
    }

    private void ensureIconDir() {
        // Any failure while creating the folder is swallowed, so construction continues without
        // it.
        try {
            File file = new File(themeDirectory + File.separator + "icon");
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Writes both stored ids to LocalSettings before selection, so if selectTheme falls back and
     * changes a UiConstants id, the value saved here is the one from before that change.
     */
    public static ThemeStyle applyCurrentTheme(Activity context) {
        LocalSettings.getInstance().putInt("dayThemeId", UiConstants.dayThemeId);
        LocalSettings.getInstance().putInt("nightThemeId", UiConstants.nightThemeId);

        // Skin id 1 means night; every other value selects the day list.
        boolean nightMode = AppConfig.readerSkinId == 1;
        int mode = nightMode ? 1 : 0;
        int themeId = nightMode ? UiConstants.nightThemeId : UiConstants.dayThemeId;

        ThemeManager manager = getInstance(context);
        // selectTheme never returns null for mode 0 or 1, so applyBackground always has a theme to
        // apply.
        ThemeStyle theme = manager.selectTheme(mode, themeId);
        theme.applyBackground(context);
        return theme;
    }

    /**
     * Same selection as applyCurrentTheme but without creating the manager or applying a
     * background; before the first getInstance call it returns null.
     */
    public static ThemeStyle getCurrentTheme() {
        LocalSettings.getInstance().putInt("dayThemeId", UiConstants.dayThemeId);
        LocalSettings.getInstance().putInt("nightThemeId", UiConstants.nightThemeId);

        boolean nightMode = AppConfig.readerSkinId == 1;
        int mode = nightMode ? 1 : 0;
        int themeId = nightMode ? UiConstants.nightThemeId : UiConstants.dayThemeId;

        if (instance != null) {
            return instance.selectTheme(mode, themeId);
        }
        return null;
    }

    /**
     * For mode 0 searches dayThemes and for mode 1 nightThemes, by type; any other mode returns
     * null. If no type matches, it takes the first theme in the list, or a new ThemeStyle(1) if
     * the list is empty, and writes that theme's type into the matching UiConstants id. Example:
     * day types 3 and 5, request 7, returns the type-3 theme and sets dayThemeId to 3.
     */
    public ThemeStyle selectTheme(int mode, int type) {
        ThemeStyle selected = null;

        if (mode == 0) {
            for (ThemeStyle style : dayThemes) {
                if (style.type == type) {
                    selected = style;
                    break;
                }
            }
            if (selected == null) {
                if (dayThemes.size() > 0) {
                    selected = dayThemes.get(0);
                    UiConstants.dayThemeId = selected.type;
                } else {
                    selected = new ThemeStyle(1);
                    UiConstants.dayThemeId = selected.type;
                }
            }
        }

        if (mode == 1) {
            // The two mode branches exclude each other, so this reset only clears the value the
            // mode 0 branch already left null.
            selected = null;
            for (ThemeStyle style : nightThemes) {
                if (style.type == type) {
                    selected = style;
                    break;
                }
            }
            if (selected == null) {
                if (nightThemes.size() > 0) {
                    selected = nightThemes.get(0);
                    UiConstants.nightThemeId = selected.type;
                } else {
                    selected = new ThemeStyle(1);
                    UiConstants.nightThemeId = selected.type;
                }
            }
        }

        return selected;
    }

    /**
     * Exact lookup with no fallback and no side effects; unknown mode or type gives null, which
     * loadColorMaps uses to skip unmatched colour maps.
     */
    public ThemeStyle findThemeById(int mode, int type) {
        if (mode == 0) {
            for (ThemeStyle style : dayThemes) {
                if (style.type == type) {
                    return style;
                }
            }
            return null;
        }

        if (mode == 1) {
            for (ThemeStyle style : nightThemes) {
                if (style.type == type) {
                    return style;
                }
            }
            return null;
        }

        return null;
    }

    private void loadThemesXml(Activity context) {
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = null;
        try {
            builder = builderFactory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        try {
            // Reads from the app's assets, not from themeDirectory.
            InputStream stream = context.getResources().getAssets().open("theme.xml");
            try {
                Document doc = builder.parse(stream);
                if (doc != null) {
                    Element root = doc.getDocumentElement();
                    // getElementsByTagName matches at any depth, but only the first dayTheme and
                    // first nightTheme elements are read.
                    NodeList dayList = root.getElementsByTagName("dayTheme");
                    if (dayList.getLength() > 0) {
                        NodeList dayNodes = dayList.item(0).getChildNodes();
                        parseThemeList(context, dayThemes, dayNodes);
                    } else {
                        // Without a dayTheme element the night list is never parsed, and the
                        // method returns before reaching stream.close.
                        return;
                    }
                    NodeList nightList = root.getElementsByTagName("nightTheme");
                    if (nightList.getLength() > 0) {
                        NodeList nightNodes = nightList.item(0).getChildNodes();
                        parseThemeList(context, nightThemes, nightNodes);
                    } else {
                        return;
                    }
                }
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached after parse errors as well, since the inner handlers only print the stack
            // trace.
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Child lists also hold whitespace text nodes, named "#text", so only elements named theme, in
     * any letter case, become ThemeStyle entries, appended in document order.
     */
    private static void parseThemeList(Activity context, ArrayList<ThemeStyle> list, NodeList nodes) {
        int count = nodes.getLength();
        for (int i = 0; i < count; i++) {
            Node node = nodes.item(i);
            if (node.getNodeName().equalsIgnoreCase("theme")) {
                ThemeStyle style = parseTheme(context, node);
                list.add(style);
            }
        }
    }

    /**
     * Starts from ThemeStyle(1) and overwrites only the fields whose child elements appear, so
     * anything missing keeps that constructor's values.
     */
    private static ThemeStyle parseTheme(Activity context, Node node) {
        int resourceId;

        ThemeStyle style = new ThemeStyle(1);

        NamedNodeMap attrs = node.getAttributes();
        if (attrs != null && attrs.getLength() > 0) {
            // Uses the first attribute whatever its name; a theme element with no attributes keeps
            // the type set by new ThemeStyle(1).
            Node attr = attrs.item(0);
            // A non-numeric value throws NumberFormatException, which the SAXException and
            // IOException handlers in loadThemesXml do not catch, so it propagates out of the
            // constructor.
            style.type = Integer.parseInt(attr.getNodeValue());
        }

        NodeList children = node.getChildNodes();
        int count = children.getLength();
        Resources resources = context.getResources();

        for (int i = 0; i < count; i++) {
            Node child = children.item(i);
            String nodeName = child.getNodeName();
            NodeList valueNodes = child.getChildNodes();
            // Skips text nodes and empty elements; for the rest only the first child's value is
            // used, so an element whose first child is not text gives a null value.
            if (valueNodes.getLength() <= 0) continue;

            String value = valueNodes.item(0).getNodeValue();

            if (nodeName.equalsIgnoreCase("backColor")) {
                // Color.parseColor accepts #RRGGBB or #AARRGGBB and some named colours; any other
                // value throws IllegalArgumentException, which is not caught on this path.
                style.backgroundColor = Color.parseColor(value);
            } else if (nodeName.equalsIgnoreCase("cuspColor")) {
                style.cuspColor = Color.parseColor(value);
            } else if (nodeName.equalsIgnoreCase("shadowColor")) {
                style.pageShadowColor = Color.parseColor(value);
            } else if (nodeName.equalsIgnoreCase("Name")) {
                style.title = value;
            } else if (nodeName.equalsIgnoreCase("headerColor")) {
                style.headerColor = Color.parseColor(value);
            } else if (nodeName.equalsIgnoreCase("lineColor")) {
                style.lineColor = Color.parseColor(value);
            } else if (nodeName.equalsIgnoreCase("batteryColor")) {
                style.batteryColor = Color.parseColor(value);
            } else if (nodeName.equalsIgnoreCase("timeColor")) {
                style.timeColor = Color.parseColor(value);
            } else if (nodeName.equalsIgnoreCase("lessPageTextColor")) {
                style.lessPageTextColor = Color.parseColor(value);
            } else if (nodeName.equalsIgnoreCase("textColor")) {
                style.textColor = Color.parseColor(value);
            } else if (nodeName.equalsIgnoreCase("backGroundMode")) {
                style.tileMode = Integer.parseInt(value);
            } else if (nodeName.equalsIgnoreCase("thumbnail")) {
                style.thumbnail = value;
            } else if (nodeName.equalsIgnoreCase("titleColor")) {
                style.pageTitleColor = Color.parseColor(value);
            } else if (nodeName.equalsIgnoreCase("transparentColor")) {
                style.transparentColor = Color.parseColor(value);
            } else if (nodeName.equalsIgnoreCase("DAM_titleColor")) {
                style.damTitleColor = Color.parseColor(value);
            } else if (nodeName.equalsIgnoreCase("DAM_textColor")) {
                style.damTextColor = Color.parseColor(value);
            } else if (nodeName.equalsIgnoreCase("DAM_lineColor")) {
                style.damLineColor = Color.parseColor(value);
            } else if (nodeName.equalsIgnoreCase("DAM_selectColor")) {
                style.damSelectColor = Color.parseColor(value);
            } else if (nodeName.equalsIgnoreCase("DAM_text_uncached_color")) {
                style.damTextUncachedColor = Color.parseColor(value);
            } else if (nodeName.equalsIgnoreCase("backGround")) {
                // getIdentifier resolves a drawable by resource name in this package and returns 0
                // when no such drawable exists, so a misspelt name leaves the field at 0 rather
                // than failing.
                resourceId = resources.getIdentifier(value, "drawable", context.getPackageName());
                style.backgroundRes = resourceId;
            } else if (nodeName.equalsIgnoreCase("DAM_slider")) {
                resourceId = resources.getIdentifier(value, "drawable", context.getPackageName());
                style.damSlider = resourceId;
            } else if (nodeName.equalsIgnoreCase("DAM_nodata")) {
                resourceId = resources.getIdentifier(value, "drawable", context.getPackageName());
                style.damNoData = resourceId;
            } else if (nodeName.equalsIgnoreCase("DAM_back")) {
                resourceId = resources.getIdentifier(value, "drawable", context.getPackageName());
                style.damBack = resourceId;
            } else if (nodeName.equalsIgnoreCase("DAM_itemSelector")) {
                resourceId = resources.getIdentifier(value, "drawable", context.getPackageName());
                style.damItemSelector = resourceId;
            } else if (nodeName.equalsIgnoreCase("note_dateColor")) {
                style.noteDateColor = Color.parseColor(value);
            } else if (nodeName.equalsIgnoreCase("note_contentColor")) {
                style.noteContentColor = Color.parseColor(value);
            } else if (nodeName.equalsIgnoreCase("note_textSelColor")) {
                style.noteTextSelColor = Color.parseColor(value);
            } else if (nodeName.equalsIgnoreCase("note_icon")) {
                resourceId = resources.getIdentifier(value, "drawable", context.getPackageName());
                style.noteIcon = resourceId;
            } else if (nodeName.equalsIgnoreCase("note_eidtIcon")) {
                resourceId = resources.getIdentifier(value, "drawable", context.getPackageName());
                style.noteEditIcon = resourceId;
            } else if (nodeName.equalsIgnoreCase("DAM_mark_sel")) {
                resourceId = resources.getIdentifier(value, "drawable", context.getPackageName());
                style.damMarkSel = resourceId;
            } else if (nodeName.equalsIgnoreCase("DAM_mark_unsel")) {
                resourceId = resources.getIdentifier(value, "drawable", context.getPackageName());
                style.damMarkUnsel = resourceId;
            }
        }

        return style;
    }

    private void loadColorMaps(Activity context) {
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = null;
        try {
            builder = builderFactory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        try {
            // Runs after loadThemesXml has filled both lists; if this asset fails to open or
            // parse, the themes simply carry no colour maps.
            InputStream stream = context.getResources().getAssets().open("color_maps.xml");
            try {
                Document doc = builder.parse(stream);
                if (doc != null) {
                    // "G_c" holds a map shared by every theme; each "T_c" holds one theme's own map
                    HashMap<String, Integer> largeMap = new HashMap<String, Integer>();
                    Element root = doc.getDocumentElement();
                    NodeList largeList = root.getElementsByTagName("G_c");
                    if (largeList.getLength() > 0) {
                        Node largeNode = largeList.item(0);
                        NodeList largeNodes = largeNode.getChildNodes();
                        parseColorMap(context, largeMap, largeNodes);
                    }

                    NodeList baseList = root.getElementsByTagName("T_c");
                    if (baseList.getLength() > 0) {
                        for (int i = 0; i < baseList.getLength(); i++) {
                            Node baseNode = baseList.item(i);
                            HashMap<String, Integer> baseMap = new HashMap<String, Integer>();
                            NamedNodeMap attrs = baseNode.getAttributes();

                            // getElementsByTagName only returns T_c elements, so the name test
                            // always passes; the block needs at least two attributes, read by
                            // position as id first and mode second.
                            if (baseNode.getNodeName().equalsIgnoreCase("T_c")
                                    && attrs != null && attrs.getLength() > 1) {
                                // A non-numeric id or mode throws NumberFormatException, which
                                // none of the handlers below catch.
                                int id = Integer.valueOf(attrs.item(0).getNodeValue()).intValue();
                                int mode = Integer.valueOf(attrs.item(1).getNodeValue()).intValue();

                                NodeList baseChildren = baseNode.getChildNodes();
                                parseColorMap(context, baseMap, baseChildren);

                                // Looks up by the mode and id from the attributes; a T_c with no
                                // matching theme is parsed and then discarded, and themes with no
                                // T_c get neither map.
                                ThemeStyle style = findThemeById(mode, id);
                                if (style != null) {
                                    style.setLargeColorMap(largeMap);
                                    style.setBaseColorMap(baseMap);
                                }
                            }
                        }
                    }
                }
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty node list returns early and leaves the map unchanged; otherwise the map is cleared
     * before filling.
     */
    private void parseColorMap(Activity context, Map<String, Integer> map, NodeList nodes) {
        int count = nodes.getLength();
        if (count <= 0) return;

        map.clear();

        for (int i = 0; i < count; i++) {
            Node node = nodes.item(i);
            String nodeName = node.getNodeName();
            NodeList valueNodes = node.getChildNodes();
            if (valueNodes.getLength() <= 0) continue;

            String value = valueNodes.item(0).getNodeValue();
            // Only elements named c count; the key is the value of the element's first attribute,
            // whatever its name, and the text content is parsed as a colour. Example: a c element
            // whose first attribute is x and whose text is #FF0000 stores x mapped to 0xFFFF0000;
            // a repeated key keeps the last value.
            if (nodeName.equalsIgnoreCase("c")) {
                NamedNodeMap attrs = node.getAttributes();
                if (attrs != null && attrs.getLength() > 0) {
                    String key = attrs.item(0).getNodeValue();
                    map.put(key, Color.parseColor(value));
                }
            }
        }
    }

    /**
     * Compares by identity with MeasureTool's current page config, so only that exact object is
     * kept; if there is no page config, every theme in both lists is recycled.
     */
    public void recycleInactiveThemes() {
        ThemeStyle active = MeasureTool.getInstance().getPageConfig();

        for (ThemeStyle style : dayThemes) {
            if (active != null && active == style) continue;
            style.recycle();
        }

        for (ThemeStyle style : nightThemes) {
            if (active != null && active == style) continue;
            style.recycle();
        }
    }
}
