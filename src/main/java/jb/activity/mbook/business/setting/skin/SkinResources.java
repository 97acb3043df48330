/*
 * Resolves the colors, images and labels that the app's screens use for the active skin. Most
 * public getters read NorroBexApplicationLike.getSkinType() fresh on every call. When it is 1 they
 * look for files under getSkinDirectory by a fixed base name, usually trying a ".png" image first
 * (through loadDrawableFromPath or Drawable.createFromPath), then a ".txt" color parsed by
 * readColorFromFile, and finally a bundled resource. For any other type they return bundled
 * resources, in some getters chosen further by getSkinID(). The class holds no fields and caches
 * nothing, so every call re-reads the skin files and rebuilds its drawables.
 */
package jb.activity.mbook.business.setting.skin;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;

import com.norrobex.util.ScreenUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import jb.activity.mbook.NorroBexApplicationLike;
import jb.activity.mbook.R;
import jb.activity.mbook.utils.SettingsStore;

/**
 * 皮肤资源管理
 * 
 */
public class SkinResources
{
    /**
     * Only type 1 maps to the skin_type_02 entry, built as SkinInfo(1, 0, label). Every other
     * value, including 0 and negatives, falls to SkinInfo(0, 0, skin_type_01). The Resources
     * argument is used only to look up the label string.
     */
    public static SkinInfo getSkinOption(Resources res,int type)
    {
        SkinInfo myskin = null;
        switch(type) 
        {
            case 1:
                myskin = new SkinInfo(1,0,res.getString(R.string.skin_type_02));
                break;
            default:
                myskin = new SkinInfo(0,0,res.getString(R.string.skin_type_01));
                break;
        }
        return myskin;
    }
    
    /**
     * 获取皮肤名称
     * @param context
     * @return
     */
    public static String getSkinName(Context context){
		int skinId = NorroBexApplicationLike.getSkinID();
		int skinType = NorroBexApplicationLike.getSkinType();
		// The default label is assigned before the switch so that, when reading the info file
		// throws in case 1, the method still returns the skin_type_01 label and not null.
		String skinName=context.getString(R.string.skin_type_01);
		switch (skinType){
			case 1:
				// With the prefix "name=", readTextFile keeps only the text after that prefix on
				// matching lines. For example, a line "name=Ocean" yields "Ocean". Several
				// matching lines are joined with no separator, and the default label is replaced
				// by whatever is returned even when no line matched.
				String infoFile=getSkinDirectory(context)+"info.txt";
				try {
					skinName=readTextFile(infoFile,"utf-8","name=");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			default:
				// For non-1 skin types the label comes from the skin id alone: id 1 gives
				// skin_type_02, and every other id gives skin_type_01.
				switch (skinId){
					case 1:
						skinName=context.getString(R.string.skin_type_02);
						break;
					default:
						skinName=context.getString(R.string.skin_type_01);
						break;
				}
				break;
		}
		return skinName;
	}

    
    /**
     * 获取导航栏背景图或者纯色
     * @param context
     * @return
     */
    public static Drawable getToolbarBackground(Context context){
        Drawable drawable = null;
        int skinId = NorroBexApplicationLike.getSkinID();
        int skinType = NorroBexApplicationLike.getSkinType();
        switch (skinType){
            case 1:
                // Base path without an extension. The same base is tried as "bg_toolbar.png" and
                // then as "bg_toolbar.txt", the image-then-color order that the other background
                // getters repeat.
                String textUrl = getSkinDirectory(context) + "bg_toolbar";
                drawable = loadDrawableFromPath(textUrl+".png");
                // A null here means the image file is missing, could not be decoded, or failed
                // twice inside loadDrawableFromPath. Only then is the color file consulted.
                if (drawable ==null){
                    try {
                        // A null prefix makes readColorFromFile join every line of the file, so
                        // the file must hold a single color string that Color.parseColor accepts,
                        // for example "#2A6FDB". A missing file, a read error or unparsable text
                        // all end in the catch below.
                        int color = readColorFromFile(textUrl+".txt","utf-8",null);
                        drawable = new ColorDrawable(color);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // getDrawable on a color resource yields a drawable painted in that color,
                        // so the fallback is a solid toolbar color rather than an image.
                        drawable = context.getResources().getDrawable(R.color.topview_color);
                    }
                }
                break;
            default:
                // Non-skin types ignore the skin id here and always use the bundled bg_toolbar
                // drawable.
                drawable = context.getResources().getDrawable(R.drawable.bg_toolbar);
                break;
        }

        return drawable;
    }
    
    /**
     * Returns the toolbar color as six lowercase hex digits with no '#' and no alpha. Only the
     * ".txt" color file is read; a "bg_toolbar.png" image has no effect on the result.
     */
    public static String getToolbarColorHex(Context context) {
    	String colorHex = null;
        int skinId = NorroBexApplicationLike.getSkinID();
        int skinType = NorroBexApplicationLike.getSkinType();
        switch (skinType) {
		case 1:
			String textUrl = getSkinDirectory(context) + "bg_toolbar";
			int color;
			try {
				color = readColorFromFile(textUrl + ".txt",
						"utf-8", null);
			} catch (Exception e) {
				// On failure the hex string is built from the bundled topview_color inside the
				// catch, and the break leaves the switch, so the conversion after the try runs
				// only when the file was read and parsed.
				e.printStackTrace();
				color = context.getResources().getColor(R.color.topview_color);
				colorHex = colorToHex(color);
				break;
			}
			colorHex = colorToHex(color);
			break;
		default:
			// Non-skin types always report topview_color, whatever the skin id.
			colorHex = colorToHex(context.getResources().getColor(R.color.topview_color));
			break;
        }
        return colorHex;
	}

    /**
     * 获得书架背景图片
     * 
     * @param activity
     * @param context
     * @return
     */
    public static Drawable getBookshelfBackground(Activity activity, Context context)
    {
        // The Activity parameter is not read; all lookups go through the Context.
        Drawable mBgBookshelf = null;
        int skinId = NorroBexApplicationLike.getSkinID();
        int skinType = NorroBexApplicationLike.getSkinType();
        switch (skinType){
        	case 1:
        		String bg_bookshelf;
        		// On API 19 (KITKAT) and newer the base name is "bg_bookshelf_19", and on older
        		// releases it is "bg_bookshelf". The chosen base is used for both the image and
        		// the color file, so a skin must ship its assets under the name that matches the
        		// device's API level.
        		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
    				bg_bookshelf=getSkinDirectory(context) + "bg_bookshelf_19";
    			}else{
    				bg_bookshelf=getSkinDirectory(context) + "bg_bookshelf";
    			}
    			
        		mBgBookshelf = loadDrawableFromPath(bg_bookshelf+".png");
    			if (mBgBookshelf ==null){
    				try {
    					int color = readColorFromFile(bg_bookshelf+".txt","utf-8",null);
    					mBgBookshelf = new ColorDrawable(color);
    				} catch (Exception e) {
    					e.printStackTrace();
    					// When neither the image nor the color loads, the fallback is
    					// bg_bookshelf_skin_02 whatever the skin id, unlike the non-skin branch
    					// below.
    					mBgBookshelf = context.getResources().getDrawable(R.drawable.bg_bookshelf_skin_02);
    				}
    			}
				break;
			default:
		        // Non-skin types: skin id 1 gets the bg_bookshelf_skin_03 drawable, and any other
		        // id gets a plain white ColorDrawable.
		        switch (skinId) 
		        {
		            case 1:
		                mBgBookshelf = context.getResources().getDrawable(R.drawable.bg_bookshelf_skin_03);
		                break;
		            default:
		            	mBgBookshelf = new ColorDrawable(context.getResources().getColor(R.color.white));
		                break;
		        }
				break;
        }

        return mBgBookshelf;
    }
    
    /**
     * 获取path路径下的图片
     * @param textUrl
     * @return
     */
    private static Drawable loadDrawableFromPath(String textUrl) {
    	Drawable drawable = null;
        try {
        	// Drawable.createFromPath decodes the whole file in memory and returns null when the
        	// file is absent or cannot be decoded. Errors such as OutOfMemoryError on a large
        	// image surface as a Throwable, which is why Throwable rather than Exception is
        	// caught.
        	drawable = Drawable.createFromPath(textUrl);
        }catch(Throwable t){
        	try {
        		// Requests a garbage collection and then retries the decode exactly once. There is
        		// no further loop.
        		System.gc();
        		drawable = Drawable.createFromPath(textUrl);
        	} catch (Throwable tt) {
        		// A second failure is swallowed and drawable stays null, which the callers treat
        		// as "no image" and answer with their next fallback.
        		System.gc();
        	}
        }
        return drawable;
	}

	/**
     * 获取底部按钮默认颜色
     * @param context
     * @return
     */
    public static int getTabBarNormalColor(Context context) {
    	int color ;
    	 int skinId = NorroBexApplicationLike.getSkinID();
         int skinType = NorroBexApplicationLike.getSkinType();
         switch (skinType){
             case 1:
                 // The tab bar colors come only from a ".txt" file, never from an image. A failed
                 // read or parse falls back to tab_bottom_text_unsel_02, the same color the
                 // built-in branch gives skin id 1.
                 String textUrl = getSkinDirectory(context) + "cl_tabbarcolornormal";
                 try {
                     color = readColorFromFile(textUrl+".txt","utf-8",null);
                 } catch (Exception e) {
                     e.printStackTrace();
                     color = context.getResources().getColor(R.color.tab_bottom_text_unsel_02);
                 }
                 break;
             default:
				// Non-skin types: skin id 1 uses the unsel_02 color and every other id uses
				// unsel_01.
				switch (skinId) {
				case 1:
					color = context.getResources().getColor(R.color.tab_bottom_text_unsel_02);
					break;
				default:
					color = context.getResources().getColor(R.color.tab_bottom_text_unsel_01);
					break;
				}
				break;
         }
         return color;
	}

    /**
     * 获取底部按钮选中颜色
     * @param context
     * @return
     */
	public static int getTabBarSelectedColor(Context context) {
		int color ;
		 int skinId = NorroBexApplicationLike.getSkinID();
         int skinType = NorroBexApplicationLike.getSkinType();
         switch (skinType){
             case 1:
                 // Mirrors the normal-color lookup, reading "cl_tabbarcolorselected.txt" and
                 // falling back to tab_bottom_text_sel_02 on any failure.
                 String textUrl = getSkinDirectory(context) + "cl_tabbarcolorselected";
                 try {
                     color = readColorFromFile(textUrl+".txt","utf-8",null);
                 } catch (Exception e) {
                     e.printStackTrace();
                     color = context.getResources().getColor(R.color.tab_bottom_text_sel_02);
                 }
                 break;
             default:
				// Non-skin types: skin id 1 uses sel_02 and every other id uses sel_01.
				switch (skinId){
					case 1:
						color = context.getResources().getColor(R.color.tab_bottom_text_sel_02);
						break;
					default:
						color = context.getResources().getColor(R.color.tab_bottom_text_sel_01);
						break;
					}
				break;
         }
		return color;
	}

	/**
	 * 获取pager的背景图
	 * @param context
	 * @return
	 */
	public static Drawable getPagerBackground(Context context) {
		Drawable drawable = null;
        int skinId = NorroBexApplicationLike.getSkinID();
        int skinType = NorroBexApplicationLike.getSkinType();
        switch (skinType){
            case 1:
                // Image, then color file, then android.R.color.white. The final fallback equals
                // the non-skin result, so a broken skin looks like the default here.
                String textUrl = getSkinDirectory(context) + "bg_pager";
                drawable = loadDrawableFromPath(textUrl+".png");
                if (drawable ==null){
                    try {
                        int color = readColorFromFile(textUrl+".txt","utf-8",null);
                        drawable = new ColorDrawable(color);
                    } catch (Exception e) {
                        e.printStackTrace();
                        drawable = context.getResources().getDrawable(android.R.color.white);
                    }
                }
                break;
            default:
                drawable = context.getResources().getDrawable(android.R.color.white);
                break;
        }

        return drawable;
	}
	
	/**
	 * 获取pagerTag的背景图
	 * @param context
	 * @return
	 */
	public static Drawable getPagerTagBackground(Context context) {
		Drawable drawable = null;
        int skinId = NorroBexApplicationLike.getSkinID();
        int skinType = NorroBexApplicationLike.getSkinType();
        switch (skinType){
            case 1:
                // Same three-step lookup for "bg_pagertag"; both the last fallback and the
                // non-skin result are the tab_text_sel color as a drawable.
                String textUrl = getSkinDirectory(context) + "bg_pagertag";
                drawable = loadDrawableFromPath(textUrl+".png");
                if (drawable ==null){
                    try {
                        int color = readColorFromFile(textUrl+".txt","utf-8",null);
                        drawable = new ColorDrawable(color);
                    } catch (Exception e) {
                        e.printStackTrace();
                        drawable = context.getResources().getDrawable(R.color.tab_text_sel);
                    }
                }
                break;
            default:
                drawable = context.getResources().getDrawable(R.color.tab_text_sel);
                break;
        }

        return drawable;
	}
	
	/**
	 * 获取pager文字默认颜色
	 * @param context
	 * @return
	 */
	public static int getPagerTextNormalColor(Context context) {
		// The initial 0 is overwritten on every path, because each switch branch and each catch
		// assigns a color.
		int color = 0;
		int skinId = NorroBexApplicationLike.getSkinID();
        int skinType = NorroBexApplicationLike.getSkinType();
        switch (skinType){
            case 1:
                // Reads "cl_pagertextcolornormal.txt". Any failure yields the platform black
                // color, which is also what non-skin types get.
                String textUrl = getSkinDirectory(context) + "cl_pagertextcolornormal";
                try {
                    color = readColorFromFile(textUrl+".txt","utf-8",null);
                } catch (Exception e) {
                    e.printStackTrace();
                    color = context.getResources().getColor(android.R.color.black);
                }
                break;
            default:
                color = context.getResources().getColor(android.R.color.black);
                break;
        }
        return color;
	}

	/**
	 * 获取pager文字选中颜色
	 * @param context
	 * @return
	 */
	public static int getPagerTextSelectedColor(Context context) {
		int color = 0;
		int skinId = NorroBexApplicationLike.getSkinID();
        int skinType = NorroBexApplicationLike.getSkinType();
        switch (skinType){
            case 1:
                // Reads "cl_pagertextcolorselected.txt". Any failure yields tab_text_sel, matching
                // the non-skin result.
                String textUrl = getSkinDirectory(context) + "cl_pagertextcolorselected";
                try {
                    color = readColorFromFile(textUrl+".txt","utf-8",null);
                } catch (Exception e) {
                    e.printStackTrace();
                    color = context.getResources().getColor(R.color.tab_text_sel);
                }
                break;
            default:
                color = context.getResources().getColor(R.color.tab_text_sel);
                break;
        }
        return color;
	}
	
	/**
	 * 获取banner的默认图
	 * @param mContext
	 * @return
	 */
	public static Drawable getBannerDefaultDrawable(Context mContext) {
		Drawable drawable;
		int skinId = NorroBexApplicationLike.getSkinID();
		int skinType = NorroBexApplicationLike.getSkinType();
		float scale = mContext.getResources().getDisplayMetrics().density;
		switch(skinType){
			case 1:
				// Image only: no color-file step exists for the banner placeholder. A missing or
				// undecodable "ic_banner_default.png" gives ic_banner_default_skin_02, the same
				// drawable non-skin types receive.
				String bannerDefaultImageUrl = getSkinDirectory(mContext) + "ic_banner_default";
				drawable = loadDrawableFromPath(bannerDefaultImageUrl+".png");
				if (drawable ==null){
					drawable = mContext.getResources().getDrawable(R.drawable.ic_banner_default_skin_02);
				}
				break;
			default:
				drawable = mContext.getResources().getDrawable(R.drawable.ic_banner_default_skin_02);
				break;
		}
		return drawable;
	}
	
	/**
	 * 获取搜索图标
	 * @param mContext
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static Drawable getSearchIcon(Context mContext) {
		Drawable searchDrawable;
		int skinId = NorroBexApplicationLike.getSkinID();
		int skinType = NorroBexApplicationLike.getSkinType();
		float scale = mContext.getResources().getDisplayMetrics().density;
		switch(skinType){
			case 1:
				String normalPath = getSkinDirectory(mContext) + "ic_sreach_normal";
				String focusPath = getSkinDirectory(mContext) + "ic_sreach_pressed";
				// Both icons are loaded with Drawable.createFromPath directly rather than through
				// loadDrawableFromPath, so there is no catch-and-retry around these decodes.
				Drawable normalDrawable = Drawable.createFromPath(normalPath+".png");
				Drawable focusDrawable = Drawable.createFromPath(focusPath+".png");
				// Both images must load. If either is null, the whole bundled icon is used instead
				// of mixing a skin image with a bundled one.
				if (normalDrawable != null && focusDrawable != null){
					StateListDrawable drawable = new StateListDrawable();
					// The pressed entry is added before the empty state set. StateListDrawable
					// uses the first entry whose states match, and an empty set matches every
					// state, so reversing the order would mean the pressed image never shows.
					drawable.addState(new int[]{android.R.attr.state_pressed},focusDrawable);
					drawable.addState(new int[]{}, normalDrawable);
					searchDrawable = drawable;
				}else{
					searchDrawable = mContext.getResources().getDrawable(R.drawable.ic_sreach_skin_02);
				}
				break;
			default:
				searchDrawable = mContext.getResources().getDrawable(R.drawable.ic_sreach_skin_02);
				break;
		}
		return searchDrawable;
	}

	/**
	 * 获取书导入的背景图或背景色
	 * @param mContext
	 * @return
	 */
	public static Drawable getImportBackground(Context mContext) {
		Drawable drawable;
		int skinId = NorroBexApplicationLike.getSkinID();
		int skinType = NorroBexApplicationLike.getSkinType();
		switch(skinType){
			case 1:
				// Image, then color file, then import_bg_color_01. The skin fallback matches the
				// non-skin result for ids other than 1.
				String importBgPath = getSkinDirectory(mContext) + "bg_import";
				drawable = loadDrawableFromPath(importBgPath+".png");
				if (drawable ==null){
					try {
						int color = readColorFromFile(importBgPath+".txt","utf-8",null);
						drawable = new ColorDrawable(color);
					} catch (Exception e) {
						e.printStackTrace();
						drawable = mContext.getResources().getDrawable(R.color.import_bg_color_01);
					}
				}
				break;
			default:
				// Non-skin types: skin id 1 uses import_bg_color_02 and every other id uses
				// import_bg_color_01.
				switch (skinId) {
				case 1:
					drawable = mContext.getResources().getDrawable(R.color.import_bg_color_02);
					break;
				default:
					drawable = mContext.getResources().getDrawable(R.color.import_bg_color_01);
					break;
				}
				break;
		}
		return drawable;
	}
	
	/**
	 * 获取导入文字默认颜色
	 * @param mContext
	 * @return
	 */
	public static ColorStateList getImportTextColors(Context mContext) {
		ColorStateList textColors;
		int skinId = NorroBexApplicationLike.getSkinID();
		int skinType = NorroBexApplicationLike.getSkinType();
		switch(skinType){
			case 1:
				String importTextColorPath = getSkinDirectory(mContext) + "cl_importtextcolor";
				try {
					// The same file is read twice, once per key, so it holds lines such as
					// "normal=#666666" and "selected=#FF8800". A failure reading or parsing either
					// key drops the whole result to the bundled color_import_tab_skin_2 list.
					int importTextColorNormal = readColorFromFile(importTextColorPath+".txt","utf-8","normal=");
					int importTextColorSelected = readColorFromFile(importTextColorPath+".txt","utf-8","selected=");
					// The colors array runs parallel to states below: index 0 belongs to the
					// selected state and index 1 to the empty set.
					int[] colors = {importTextColorSelected,importTextColorNormal};
					// Selected comes first because ColorStateList returns the color of the first
					// state set that matches, and the trailing empty set matches everything.
					// Putting it first would make the selected color unreachable.
					int[][] states = { { android.R.attr.state_selected },{} };  
					textColors = new ColorStateList(states, colors);
				} catch (Exception e) {
					 e.printStackTrace();
					 textColors = mContext.getResources().getColorStateList(R.color.color_import_tab_skin_2);
				}
				break;
			default:
				textColors = mContext.getResources().getColorStateList(R.color.color_import_tab_skin_2);
				break;
		}
		return textColors;
	}
	
	/**
	 * 获取左边导入的背景图
	 * @param mContext
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static Drawable getImportLeftTabBackground(Context mContext) {
		Drawable drawable;
		int skinId = NorroBexApplicationLike.getSkinID();
		int skinType = NorroBexApplicationLike.getSkinType();
		switch(skinType){
			case 1:
				String normalPath = getSkinDirectory(mContext) + "bg_importleft_normal";
				String selectedPath = getSkinDirectory(mContext) + "bg_importleft_selected";
				// Both tab images are decoded directly with no retry. Either one missing sends the
				// method to the bundled bg_import_intelligent_skin_2.
				Drawable normalDrawable = Drawable.createFromPath(normalPath+".png");
				Drawable selectedDrawable = Drawable.createFromPath(selectedPath+".png");
				if (normalDrawable != null && selectedDrawable != null){
					StateListDrawable importDrawable = new StateListDrawable();
					// This selector reacts to state_selected, not state_pressed, so it changes
					// with the view's selected flag rather than with touches. Its ordering follows
					// the same first-match rule as the other selectors.
					importDrawable.addState(new int[]{android.R.attr.state_selected},selectedDrawable);
					importDrawable.addState(new int[]{}, normalDrawable);
					drawable = importDrawable;
				}else{
					drawable = mContext.getResources().getDrawable(R.drawable.bg_import_intelligent_skin_2);
				}
				break;
			default:
				// Non-skin types: skin id 1 uses the intelligent_skin_2 drawable and every other
				// id uses intelligent_skin_1.
				switch (skinId) {
				case 1:
					drawable = mContext.getResources().getDrawable(R.drawable.bg_import_intelligent_skin_2);
					break;
				default:
					drawable = mContext.getResources().getDrawable(R.drawable.bg_import_intelligent_skin_1);
					break;
				}
				break;
		}
		return drawable;
	}
	
	/**
	 * 获取右边导入的背景图
	 * @param mContext
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static Drawable getImportRightTabBackground(Context mContext) {
		Drawable drawable;
		int skinId = NorroBexApplicationLike.getSkinID();
		int skinType = NorroBexApplicationLike.getSkinType();
		switch(skinType){
			case 1:
				String normalPath = getSkinDirectory(mContext) + "bg_importright_normal";
				String selectedPath = getSkinDirectory(mContext) + "bg_importright_selected";
				// Same construction as the left tab, with the "bg_importright_*" files and the
				// bg_import_custom_skin_* resources as fallbacks.
				Drawable normalDrawable = Drawable.createFromPath(normalPath+".png");
				Drawable selectedDrawable = Drawable.createFromPath(selectedPath+".png");
				if (normalDrawable != null && selectedDrawable != null){
					StateListDrawable importDrawable = new StateListDrawable();
					importDrawable.addState(new int[]{android.R.attr.state_selected},selectedDrawable);
					importDrawable.addState(new int[]{}, normalDrawable);
					drawable = importDrawable;
				}else{
					drawable = mContext.getResources().getDrawable(R.drawable.bg_import_custom_skin_2);
				}
				break;
			default:
				// Non-skin types: skin id 1 uses custom_skin_2 and every other id uses
				// custom_skin_1.
				switch (skinId) {
				case 1:
					drawable = mContext.getResources().getDrawable(R.drawable.bg_import_custom_skin_2);
					break;
				default:
					drawable = mContext.getResources().getDrawable(R.drawable.bg_import_custom_skin_1);
					break;
				}
				break;
		}
		return drawable;
	}

	/**
	 * 获取笔记背景图
	 * @param mContext
	 * @return
	 */
	public static Drawable getNoteBackground(Context mContext) {
		Drawable drawable;
		int skinId = NorroBexApplicationLike.getSkinID();
		int skinType = NorroBexApplicationLike.getSkinType();
		switch(skinType){
			case 1:
				// Image, then color file. Both the skin fallback and the non-skin result are the
				// bg_note_title_skin_02 color.
				String bg_note = getSkinDirectory(mContext) + "bg_note";
				drawable = loadDrawableFromPath(bg_note+".png");
				if (drawable ==null){
					try {
						int color = readColorFromFile(bg_note+".txt","utf-8",null);
						drawable = new ColorDrawable(color);
					} catch (Exception e) {
						e.printStackTrace();
						drawable = mContext.getResources().getDrawable(R.color.bg_note_title_skin_02);
					}
				}
				break;
			default:
				drawable = mContext.getResources().getDrawable(R.color.bg_note_title_skin_02);
				break;
		}
		return drawable;
	}
	
	/**
	 * 获取读完背景图
	 * @param mContext
	 * @return
	 */
	public static Drawable getFinishReadBackground(Context mContext) {
		Drawable drawable;
		int skinId = NorroBexApplicationLike.getSkinID();
		int skinType = NorroBexApplicationLike.getSkinType();
		switch(skinType){
			case 1:
				// When neither the skin image nor its color loads, the result is the
				// bg_note_title_skin_02 color. Non-skin types instead get the
				// bg_finishread_skin_02 drawable, so the two fallbacks differ.
				String bg_finishread = getSkinDirectory(mContext) + "bg_finishread";
				drawable = loadDrawableFromPath(bg_finishread+".png");
				if (drawable ==null){
					try {
						int color = readColorFromFile(bg_finishread+".txt","utf-8",null);
						drawable = new ColorDrawable(color);
					} catch (Exception e) {
						e.printStackTrace();
						drawable = mContext.getResources().getDrawable(R.color.bg_note_title_skin_02);
					}
				}
				break;
			default:
				drawable = mContext.getResources().getDrawable(R.drawable.bg_finishread_skin_02);
				break;
		}
		return drawable;
	}
	
	/**
	 * 获取小点
	 * @param mContext
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static Drawable getDotIcon(Context mContext) {
		Drawable drawable;
		int skinId = NorroBexApplicationLike.getSkinID();
		int skinType = NorroBexApplicationLike.getSkinType();
		float scale = mContext.getResources().getDisplayMetrics().density;
		switch(skinType){
			case 1:
				// Image only, through the retrying loader. A missing dot image gives
				// ic_dot_skin_02, as for non-skin types.
				String dotPath = getSkinDirectory(mContext) + "ic_dot";
				drawable = loadDrawableFromPath(dotPath+".png");
				if (drawable == null){
					drawable = mContext.getResources().getDrawable(R.drawable.ic_dot_skin_02);
				}
				break;
			default:
				drawable = mContext.getResources().getDrawable(R.drawable.ic_dot_skin_02);
				break;
		}
		return drawable;
	}
	
	/***
	 * 获取主功能区Tab图标
	 */
	@SuppressWarnings("deprecation")
	public static ArrayList<Drawable> getMainTabIcons(Context mContext){
		// Both branches add exactly five entries in the order shelf, shop, discover, sort,
		// account. The list is therefore indexed by position, and inserting or reordering here
		// changes which icon each slot receives.
		ArrayList<Drawable> tabDrawable = new ArrayList<Drawable>();
		int skinId = NorroBexApplicationLike.getSkinID();
		int skinType = NorroBexApplicationLike.getSkinType();
		float scale = mContext.getResources().getDisplayMetrics().density;
		Drawable drawable1;
		Drawable drawable2;
		Drawable drawable3;
		Drawable drawable4;
		Drawable drawable5;
		switch(skinType){
			case 1:
				// The skin file names differ from the resource names they replace: ic_recommend
				// pairs with shop, ic_free with discover and ic_classify with sort. The pairing
				// comes only from position.
				String shelf = getSkinDirectory(mContext) + "ic_shelf_normal";
				String shop = getSkinDirectory(mContext) + "ic_recommend_normal";
				String discover = getSkinDirectory(mContext) + "ic_free_normal";
				String sort = getSkinDirectory(mContext) + "ic_classify_normal";
				String account = getSkinDirectory(mContext) + "ic_account_normal";
			    drawable1 = Drawable.createFromPath(shelf+".png");
			    drawable2 = Drawable.createFromPath(shop+".png");
			    drawable3 = Drawable.createFromPath(discover+".png");
			    drawable4 = Drawable.createFromPath(sort+".png");
			    drawable5 = Drawable.createFromPath(account+".png");
			    // Each slot falls back on its own, so a skin may supply only some of the five
			    // icons and the others come from the bundled ico_main_tab_*_normal drawables.
			    tabDrawable.add(drawable1 == null?mContext.getResources().getDrawable(R.drawable.ico_main_tab_shelf_normal):drawable1);
			    tabDrawable.add(drawable2 == null?mContext.getResources().getDrawable(R.drawable.ico_main_tab_shop_normal):drawable2);
			    tabDrawable.add(drawable3 == null?mContext.getResources().getDrawable(R.drawable.ico_main_tab_discover_normal):drawable3);
			    tabDrawable.add(drawable4 == null?mContext.getResources().getDrawable(R.drawable.ico_main_tab_sort_normal):drawable4);
			    tabDrawable.add(drawable5 == null?mContext.getResources().getDrawable(R.drawable.ico_main_tab_account_normal):drawable5);
				break;
			default:
				tabDrawable.add(mContext.getResources().getDrawable(R.drawable.ico_main_tab_shelf_normal));
				tabDrawable.add(mContext.getResources().getDrawable(R.drawable.ico_main_tab_shop_normal));
				tabDrawable.add(mContext.getResources().getDrawable(R.drawable.ico_main_tab_discover_normal));
				tabDrawable.add(mContext.getResources().getDrawable(R.drawable.ico_main_tab_sort_normal));
				tabDrawable.add(mContext.getResources().getDrawable(R.drawable.ico_main_tab_account_normal));
				break;
		}
		return tabDrawable;
	}
	
	/**
	 * 获取主功能区Tab选中图标
	 * @param mContext
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static ArrayList<Drawable> getMainTabSelectedIcons(Context mContext) {
		ArrayList<Drawable> tabSelectedDrawable = new ArrayList<Drawable>();
		int skinId = NorroBexApplicationLike.getSkinID();
		int skinType = NorroBexApplicationLike.getSkinType();
		float scale = mContext.getResources().getDisplayMetrics().density;
		Drawable drawable1;
		Drawable drawable2;
		Drawable drawable3;
		Drawable drawable4;
		Drawable drawable5;
		switch(skinType){
			case 1:
				String shelfSel = getSkinDirectory(mContext) + "ic_shelf_selected";
				String shopSel = getSkinDirectory(mContext) + "ic_recommend_selected";
				String discoverSel = getSkinDirectory(mContext) + "ic_free_selected";
				String sortSel = getSkinDirectory(mContext) + "ic_classify_selected";
				String accountSel = getSkinDirectory(mContext) + "ic_account_selected";
			    drawable1 = Drawable.createFromPath(shelfSel+".png");
			    drawable2 = Drawable.createFromPath(shopSel+".png");
			    drawable3 = Drawable.createFromPath(discoverSel+".png");
			    drawable4 = Drawable.createFromPath(sortSel+".png");
			    drawable5 = Drawable.createFromPath(accountSel+".png");
			    // Null slots are replaced by the bundled selected icons before anything is added,
			    // so the list never contains null. The order matches getMainTabIcons, so index i
			    // in both lists refers to the same tab.
			    drawable1 = (drawable1 == null?mContext.getResources().getDrawable(R.drawable.ico_main_tab_shelf_selected):drawable1);
				drawable2 = (drawable2 == null?mContext.getResources().getDrawable(R.drawable.ico_main_tab_shop_selected):drawable2);
				drawable3 = (drawable3 == null?mContext.getResources().getDrawable(R.drawable.ico_main_tab_discover_selected):drawable3);
				drawable4 = (drawable4 == null?mContext.getResources().getDrawable(R.drawable.ico_main_tab_sort_selected):drawable4);
				drawable5 = (drawable5 == null?mContext.getResources().getDrawable(R.drawable.ico_main_tab_account_selected):drawable5);
				
				tabSelectedDrawable.add(drawable1);
				tabSelectedDrawable.add(drawable2);
				tabSelectedDrawable.add(drawable3);
				tabSelectedDrawable.add(drawable4);
				tabSelectedDrawable.add(drawable5);
				break;
			default:
				tabSelectedDrawable.add(mContext.getResources().getDrawable(R.drawable.ico_main_tab_shelf_selected));
				tabSelectedDrawable.add(mContext.getResources().getDrawable(R.drawable.ico_main_tab_shop_selected));
				tabSelectedDrawable.add(mContext.getResources().getDrawable(R.drawable.ico_main_tab_discover_selected));
				tabSelectedDrawable.add(mContext.getResources().getDrawable(R.drawable.ico_main_tab_sort_selected));
				tabSelectedDrawable.add(mContext.getResources().getDrawable(R.drawable.ico_main_tab_account_selected));
				break;
		}
		return tabSelectedDrawable;
	
	}
	/**
	 * 获取书架顶部背景图/纯色
	 * @param context
	 * @return
	 */
	public static Drawable getBookShelfTopViewBackground(Context context) {
        Drawable drawable = null;
        int skinId = NorroBexApplicationLike.getSkinID();
        int skinType = NorroBexApplicationLike.getSkinType();
        switch (skinType){
            case 1:
                // Image, then color file, then topview_color wrapped in a new ColorDrawable.
                String url = getSkinDirectory(context) + "bg_book_shelf_top_view";
                drawable = loadDrawableFromPath(url+".png");
                if (drawable ==null){
                    try {
                        int color = readColorFromFile(url+".txt","utf-8",null);
                        drawable = new ColorDrawable(color);
                    } catch (Exception e) {
                        e.printStackTrace();
                        drawable = new ColorDrawable(context.getResources().getColor(R.color.topview_color));
                    }
                }
                break;
            default:
                // Non-skin types reuse bg_toolbar, the same drawable getToolbarBackground returns
                // for them.
                drawable = context.getResources().getDrawable(R.drawable.bg_toolbar);
                break;
        }

        return drawable;
	}
	
	/**
	 * 书架全选/删除/取消背景图
	 * @param context
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static Drawable getBatchSelectAllBackground(Context context) {
		Drawable drawable = null;
        int skinId = NorroBexApplicationLike.getSkinID();
        int skinType = NorroBexApplicationLike.getSkinType();
        switch (skinType){
            case 1:
                // Reads only the color file; no image is tried.
                String url = getSkinDirectory(context) + "bg_book_shelf_batchallselect_view_normal";
                try {
                    int color = readColorFromFile(url+".txt","utf-8",null);
                    // Builds a shape with no fill color and only a stroke in the skin color, whose
                    // width is the value ScreenUtil.dpToPx returns for 2.0F.
                    GradientDrawable shapeDrawable = new GradientDrawable();
                    shapeDrawable.setShape(GradientDrawable.OVAL);
                    shapeDrawable.setUseLevel(false);
                    int cornors = ScreenUtil.dpToPx(context, 2.0F);
                    shapeDrawable.setCornerRadius(cornors);
                    shapeDrawable.setStroke(ScreenUtil.dpToPx(context, 2.0F), color);
                    drawable = shapeDrawable;
                } catch (Exception e) {
                    e.printStackTrace();
                    // A missing file or bad color gives the bundled mb_shape_bookshelf_adlldelete
                    // shape, which is also the non-skin result.
                    drawable = context.getResources().getDrawable(R.drawable.mb_shape_bookshelf_adlldelete);
                }
                break;
            default:
                drawable = context.getResources().getDrawable(R.drawable.mb_shape_bookshelf_adlldelete);
                break;
        }

        return drawable;
	}
	
	/**
	 * 书架全选/删除/取消背景图标
	 * @param context
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static Drawable getBatchSelectAllIcon(Context context) {
		Drawable drawable = null;
        int skinId = NorroBexApplicationLike.getSkinID();
        int skinType = NorroBexApplicationLike.getSkinType();
        switch (skinType){
            case 1:
                String url = getSkinDirectory(context) + "bg_book_shelf_batchallselect_view_selected";
                // Decoded directly with no retry. A null result gives ico_shelf_checked, the same
                // icon non-skin types receive.
                drawable = Drawable.createFromPath(url+".png");
                if (drawable == null)
                	drawable = context.getResources().getDrawable(R.drawable.ico_shelf_checked);
                break;
            default:
                drawable = context.getResources().getDrawable(R.drawable.ico_shelf_checked);
                break;
        }

        return drawable;
	}

	/**
	 * 获取删除对话框点击背景图/纯色
	 * @param context
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static Drawable getDeleteDialogOkBackground(Context context) {
		Drawable drawable = null;
        int skinId = NorroBexApplicationLike.getSkinID();
        int skinType = NorroBexApplicationLike.getSkinType();
        switch (skinType){
            case 1:
                String normalUrl = getSkinDirectory(context) + "cl_deletedialog_ok_button_normal";
                String pressedUrl = getSkinDirectory(context) + "cl_deletedialog_ok_button_pressed";
                int normalColor;
                int pressedColor;
                try {
					// Both colors are read before any drawable is built. If either read throws,
					// the catch assigns the bundled selector and the break skips the construction
					// below, so that code only runs once both colors have been assigned.
					normalColor = readColorFromFile(normalUrl+".txt","utf-8",null);
					pressedColor = readColorFromFile(pressedUrl+".txt","utf-8",null);
				} catch (Exception e) {
					e.printStackTrace();
					drawable = context.getResources().getDrawable(R.drawable.mb_pop_button_left_selector);
					break;
				}
                // Two rounded shapes share the corner radius that ScreenUtil.dpToPx returns for
                // 6.0F and differ only in fill color: normal for the resting state, pressed for
                // touch.
                GradientDrawable normal = new GradientDrawable();
                normal.setCornerRadius(ScreenUtil.dpToPx(context, 6.0F));
                normal.setColor(normalColor);
                GradientDrawable pressed = new GradientDrawable();
                pressed.setCornerRadius(ScreenUtil.dpToPx(context, 6.0F));
                pressed.setColor(pressedColor);
                if (normal != null && pressed != null){
                	StateListDrawable stateListDrawable = new StateListDrawable();
                	// Pressed is added before the catch-all empty state set; with
                	// StateListDrawable's first-match rule, reversing them would hide the pressed
                	// color.
                	stateListDrawable.addState(new int[]{android.R.attr.state_pressed},pressed);
                	stateListDrawable.addState(new int[]{}, normal);
                	drawable = stateListDrawable;
                }else{
                	drawable = context.getResources().getDrawable(R.drawable.mb_pop_button_left_selector);
                }
                break;
            default:
            	// Non-skin types get selector_ripple_bg_blue_corner50, a different resource from
            	// the skin fallback mb_pop_button_left_selector.
            	drawable = context.getResources().getDrawable(R.drawable.selector_ripple_bg_blue_corner50);
                break;
        }

        return drawable;
	}
	/**
	 * 获取删除对话框取消背景图/纯色
	 * @param context
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static Drawable getDeleteDialogCancelBackground(Context context) {
		Drawable drawable = null;
        int skinId = NorroBexApplicationLike.getSkinID();
        int skinType = NorroBexApplicationLike.getSkinType();
        switch (skinType){
            case 1:
                String normalUrl = getSkinDirectory(context) + "cl_deletedialog_cancel_button_normal";
                String pressedUrl = getSkinDirectory(context) + "cl_deletedialog_cancel_button_pressed";
                int normalColor;
                int pressedColor;
                try {
					// Same two-color construction as the OK button, using the
					// "cl_deletedialog_cancel_button_*" files and mb_pop_button_right_selector as
					// the skin fallback.
					normalColor = readColorFromFile(normalUrl+".txt","utf-8",null);
					pressedColor = readColorFromFile(pressedUrl+".txt","utf-8",null);
				} catch (Exception e) {
					e.printStackTrace();
					drawable = context.getResources().getDrawable(R.drawable.mb_pop_button_right_selector);
					break;
				}
                GradientDrawable normal = new GradientDrawable();
                normal.setCornerRadius(ScreenUtil.dpToPx(context, 6.0F));
                normal.setColor(normalColor);
                GradientDrawable pressed = new GradientDrawable();
                pressed.setCornerRadius(ScreenUtil.dpToPx(context, 6.0F));
                pressed.setColor(pressedColor);
                if (normal != null && pressed != null){
                	StateListDrawable stateListDrawable = new StateListDrawable();
                	stateListDrawable.addState(new int[]{android.R.attr.state_pressed},pressed);
                	stateListDrawable.addState(new int[]{}, normal);
                	drawable = stateListDrawable;
                }else{
                	drawable = context.getResources().getDrawable(R.drawable.mb_pop_button_right_selector);
                }
                break;
            default:
                // Non-skin types get selector_ripple_bg_gray_conner50, which differs from the skin
                // fallback above.
                drawable = context.getResources().getDrawable(R.drawable.selector_ripple_bg_gray_conner50);
                break;
        }

        return drawable;
	}
	/**
	 * 获取批量删除背景图/纯色
	 * @param context
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static Drawable getBatchDeleteBackground(Context context) {
		Drawable drawable = null;
        int skinId = NorroBexApplicationLike.getSkinID();
        int skinType = NorroBexApplicationLike.getSkinType();
        switch (skinType){
            case 1:
                String normalUrl = getSkinDirectory(context) + "cl_batchdelete_delete_button_normal";
                String pressedUrl = getSkinDirectory(context) + "cl_batchdelete_delete_button_pressed";
                int normalColor;
                int pressedColor;
                try {
					// Same pattern with the batch-delete color files. Here the skin fallback and
					// the non-skin result are the same mb_bookshelf_batch_delete_selector.
					normalColor = readColorFromFile(normalUrl+".txt","utf-8",null);
					pressedColor = readColorFromFile(pressedUrl+".txt","utf-8",null);
				} catch (Exception e) {
					e.printStackTrace();
					drawable = context.getResources().getDrawable(R.drawable.mb_bookshelf_batch_delete_selector);
					break;
				}
                GradientDrawable normal = new GradientDrawable();
                normal.setCornerRadius(ScreenUtil.dpToPx(context, 6.0F));
                normal.setColor(normalColor);
                GradientDrawable pressed = new GradientDrawable();
                pressed.setCornerRadius(ScreenUtil.dpToPx(context, 6.0F));
                pressed.setColor(pressedColor);
                if (normal != null && pressed != null){
                	StateListDrawable stateListDrawable = new StateListDrawable();
                	stateListDrawable.addState(new int[]{android.R.attr.state_pressed},pressed);
                	stateListDrawable.addState(new int[]{}, normal);
                	drawable = stateListDrawable;
                }else{
                	drawable = context.getResources().getDrawable(R.drawable.mb_bookshelf_batch_delete_selector);
                }
                break;
            default:
                drawable = context.getResources().getDrawable(R.drawable.mb_bookshelf_batch_delete_selector);
                break;
        }
        return drawable;
	}

	/**
	 * 获取取消背景图/纯色
	 * @param context
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static Drawable getBatchCancelBackground(Context context) {
		Drawable drawable = null;
        int skinId = NorroBexApplicationLike.getSkinID();
        int skinType = NorroBexApplicationLike.getSkinType();
        switch (skinType){
            case 1:
                String normalUrl = getSkinDirectory(context) + "cl_batchdelete_cancel_button_normal";
                String pressedUrl = getSkinDirectory(context) + "cl_batchdelete_cancel_button_pressed";
                int normalColor;
                int pressedColor;
                try {
					// Same pattern with the batch-cancel color files. The skin fallback and the
					// non-skin result are both mb_bookshelf_batch_cancel_selector.
					normalColor = readColorFromFile(normalUrl+".txt","utf-8",null);
					pressedColor = readColorFromFile(pressedUrl+".txt","utf-8",null);
				} catch (Exception e) {
					e.printStackTrace();
					drawable = context.getResources().getDrawable(R.drawable.mb_bookshelf_batch_cancel_selector);
					break;
				}
                GradientDrawable normal = new GradientDrawable();
                normal.setCornerRadius(ScreenUtil.dpToPx(context, 6.0F));
                normal.setColor(normalColor);
                GradientDrawable pressed = new GradientDrawable();
                pressed.setCornerRadius(ScreenUtil.dpToPx(context, 6.0F));
                pressed.setColor(pressedColor);
                if (normal != null && pressed != null){
                	StateListDrawable stateListDrawable = new StateListDrawable();
                	stateListDrawable.addState(new int[]{android.R.attr.state_pressed},pressed);
                	stateListDrawable.addState(new int[]{}, normal);
                	drawable = stateListDrawable;
                }else{
                	drawable = context.getResources().getDrawable(R.drawable.mb_bookshelf_batch_cancel_selector);
                }
                break;
            default:
                drawable = context.getResources().getDrawable(R.drawable.mb_bookshelf_batch_cancel_selector);
                break;
        }

        return drawable;
	}
	/**
	 * 获取取消按钮文字颜色
	 * @param context
	 * @return
	 */
	public static int getBatchCancelTextColor(Context context) {
		int color;
		int skinId = NorroBexApplicationLike.getSkinID();
        int skinType = NorroBexApplicationLike.getSkinType();
        switch (skinType){
            case 1:
                String normalUrl = getSkinDirectory(context) + "cl_batchdelete_cancel_button_text";
				// Only IOException is caught, which includes a missing file. An unparsable color
				// string makes Color.parseColor throw IllegalArgumentException, which is not an
				// IOException and leaves this method.
				try {
					color = readColorFromFile(normalUrl+".txt","utf-8",null);
				} catch (IOException e) {
					e.printStackTrace();
					// The failure color is parsed from the same literal that non-skin types use
					// below.
					color = Color.parseColor("#257FB5");
				}
                break;
            default:
                color = Color.parseColor("#257FB5");
                break;
        }
		return color;
	}
	
	/**
	 * 获取导入页面扫描按钮背景图&颜色
	 * @param context
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static Drawable getImportScanButtonBackground(Context context) {
		Drawable drawable = null;
        int skinId = NorroBexApplicationLike.getSkinID();
        int skinType = NorroBexApplicationLike.getSkinType();
        switch (skinType){
            case 1:
                String normalUrl = getSkinDirectory(context) + "cl_import_scan_button_bg";
                int normalColor;
                int pressedColor;
                try {
                	// A single file carries both colors under the keys "normal=" and "selected=".
                	// The "selected=" value is used as the pressed color of the selector built
                	// below.
                	normalColor = readColorFromFile(normalUrl+".txt","utf-8","normal=");
                	pressedColor = readColorFromFile(normalUrl+".txt","utf-8","selected=");
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure on either key gives mb_personcenter_exit_selector, which is also
					// the non-skin result.
					drawable = context.getResources().getDrawable(R.drawable.mb_personcenter_exit_selector);
					break;
				}
                
                GradientDrawable normal = new GradientDrawable();
                normal.setCornerRadius(ScreenUtil.dpToPx(context, 6.0F));
                normal.setColor(normalColor);
                GradientDrawable pressed = new GradientDrawable();
                pressed.setCornerRadius(ScreenUtil.dpToPx(context, 6.0F));
                pressed.setColor(pressedColor);
                if (normal != null && pressed != null){
                	StateListDrawable stateListDrawable = new StateListDrawable();
                	stateListDrawable.addState(new int[]{android.R.attr.state_pressed},pressed);
                	stateListDrawable.addState(new int[]{}, normal);
                	drawable = stateListDrawable;
                }else{
                	drawable = context.getResources().getDrawable(R.drawable.mb_personcenter_exit_selector);
                }
                break;
            default:
                drawable = context.getResources().getDrawable(R.drawable.mb_personcenter_exit_selector);
                break;
        }

        return drawable;
	}
	
	/**
	 * 修改密码
	 * @param mContext
	 * @return
	 */
	public static Drawable getFindPwdBackground(Context mContext) {
		Drawable drawable;
		int skinId = NorroBexApplicationLike.getSkinID();
		int skinType = NorroBexApplicationLike.getSkinType();
		switch (skinType) {
		case 1:
			// Image, then color file, then the bundled mb_user_pwd_bg drawable.
			String bg_findpwd = getSkinDirectory(mContext)+ "bg_findpwd";
			drawable = loadDrawableFromPath(bg_findpwd + ".png");
			if (drawable == null) {
				try {
					int color = readColorFromFile(bg_findpwd + ".txt", "utf-8",
							null);
					drawable = new ColorDrawable(color);
				} catch (Exception e) {
					e.printStackTrace();
					drawable = mContext.getResources().getDrawable(
							R.drawable.mb_user_pwd_bg);
				}
			}
			break;
		default:
			// Non-skin types: skin id 1 uses mb_user_pwd_bg, and every other id gets a solid
			// topview_color_01.
			switch (skinId) {
			case 1:
				drawable = mContext.getResources().getDrawable(
						R.drawable.mb_user_pwd_bg);
				break;
			default:
				drawable = new ColorDrawable(mContext.getResources().getColor(R.color.topview_color_01));
				break;
			}
			break;
		}

		return drawable;
	}
	
	/**
	 * 获取无数据的图标/图片
	 * @param mContext
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static Drawable getNoDataIcon(Context mContext) {
		Drawable drawable;
		int skinId = NorroBexApplicationLike.getSkinID();
		int skinType = NorroBexApplicationLike.getSkinType();
		switch(skinType){
			case 1:
				// Image only, through the retrying loader. A missing image gives
				// mb_have_no_record, matching non-skin types.
				String no_data = getSkinDirectory(mContext) + "ic_no_data";
				drawable = loadDrawableFromPath(no_data+".png");
				if (drawable == null){
					drawable = mContext.getResources().getDrawable(R.drawable.mb_have_no_record);
				}
				break;
			default:
				drawable = mContext.getResources().getDrawable(R.drawable.mb_have_no_record);
				break;
		}
		return drawable;
	}
	
	/**
	 * 获取无网络的图标/图片
	 * @param mContext
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static Drawable getNoNetIcon(Context mContext) {
		Drawable drawable;
		int skinId = NorroBexApplicationLike.getSkinID();
		int skinType = NorroBexApplicationLike.getSkinType();
		switch(skinType){
			case 1:
				// Image only. A missing image gives mb_login_owe, the same drawable non-skin types
				// receive.
				String no_net = getSkinDirectory(mContext) + "ic_no_net";
				drawable = loadDrawableFromPath(no_net+".png");
				if (drawable == null){
					drawable = mContext.getResources().getDrawable(R.drawable.mb_login_owe);
				}
				
				break;
			default:
				drawable = mContext.getResources().getDrawable(R.drawable.mb_login_owe);
				break;
		}
		return drawable;
	}
	
	/**
	 * 获取书架侧边栏item背景图
	 * @param mContext
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static Drawable getShelfMenuItemBackground(Context mContext) {
		Drawable drawable;
		int skinId = NorroBexApplicationLike.getSkinID();
		int skinType = NorroBexApplicationLike.getSkinType();
		float scale = mContext.getResources().getDisplayMetrics().density;
		switch(skinType){
			case 1:
				String pressed = getSkinDirectory(mContext) + "bg_shelf_menu_item_pressed";
				// The normal state is always a freshly built ColorDrawable of nullcolor, so only
				// the pressed image decides between the selector and the bundled fallback.
				Drawable normalDrawable = new ColorDrawable(mContext.getResources().getColor(R.color.nullcolor));
			    Drawable pressedDrawable = Drawable.createFromPath(pressed+".png");
			    if (normalDrawable != null && pressedDrawable != null){
			    	StateListDrawable selector = new StateListDrawable();
			    	// Pressed is added before the empty set so that StateListDrawable's
			    	// first-match rule can reach it.
			    	selector.addState(new int[]{android.R.attr.state_pressed},pressedDrawable);
			    	selector.addState(new int[]{}, normalDrawable);
			    	drawable = selector;
			    }else{
			    	drawable = mContext.getResources().getDrawable(R.drawable.mb_bookshelf_slidemenu_item_bg);
			    }
				break;
			default:
				drawable = mContext.getResources().getDrawable(R.drawable.mb_bookshelf_slidemenu_item_bg);
				break;
		}
		return drawable;
	}
	
	/**
	 * 获取书架侧边栏的分割线
	 * @param mContext
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static Drawable getShelfMenuItemDivider(Context mContext) {
		Drawable drawable;
		int skinId = NorroBexApplicationLike.getSkinID();
		int skinType = NorroBexApplicationLike.getSkinType();
		switch (skinType) {
		case 1:
			String background = getSkinDirectory(mContext)+ "bg_shelf_menu_item_divider";
			// Starts from the bundled divider shape, cast to GradientDrawable so that its fill can
			// be recolored below.
			GradientDrawable gradientDrawable = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.mb_slidemenu_horizontal_divider_shape);
			drawable = gradientDrawable;
			try {
				int color = readColorFromFile(background+".txt","utf-8",null);
				// The empty catch leaves the shape with its bundled color when the file is missing
				// or unparsable, so this branch always returns the divider shape.
				gradientDrawable.setColor(color);
			} catch (Exception e) {
			}
			break;
		default:
			switch (skinId) {
			case 1:
				// Non-skin types: skin id 1 uses the bundled divider shape, and every other id
				// gets a ColorDrawable parsed from a fixed literal.
				drawable = mContext.getResources().getDrawable(R.drawable.mb_slidemenu_horizontal_divider_shape);
				break;
			default:
				drawable = new ColorDrawable(Color.parseColor("#1Affffff"));
				break;
			}
			break;
		}
		return drawable;
	}
    
    /**
     * 返回皮肤解压路径
     * @param context
     * @return
     */
	public static String getSkinDirectory(Context context){
		// Builds "<filesDir>/Skin/<stored dir>/" with a trailing separator, so callers append a
		// bare base name such as "bg_toolbar". The stored directory is read from SettingsStore on
		// every call, so a newly stored value takes effect on the next lookup.
		return context.getFilesDir().getPath()+"/Skin/"+SettingsStore.getOnlineSkinDir(context)+File.separator;		
	}
	
	/**
	 * 读取文件
	 * @param textPath
	 * @param charSet
	 * @param textStartPre
	 * @return
	 * @throws FileNotFoundException
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 */
	public static String readTextFile(String textPath,String charSet,String textStartPre) throws FileNotFoundException, UnsupportedEncodingException, IOException{
		// A missing file raises FileNotFoundException and an unknown charset name raises
		// UnsupportedEncodingException. Both are declared to the caller rather than handled here.
		InputStreamReader read = new InputStreamReader(new FileInputStream(textPath), charSet);
		BufferedReader bufferedReader = new BufferedReader(read);
		StringBuffer stringBuffer = new StringBuffer("");
		for(String lineText=null;(lineText=bufferedReader.readLine())!=null;){
			// A null or empty prefix returns the whole file, with each line followed by "\n". A
			// two-line file "a" and "b" gives "a\nb\n".
			if (textStartPre == null || "".equals(textStartPre)){
				stringBuffer.append(lineText);
				stringBuffer.append("\n");
			}else{
				// With a prefix, only lines that start with it are kept and joined with no
				// separator. replace removes every occurrence inside the line, not just the
				// leading one, so with prefix "name=" the line "name=x name=y" becomes "x y".
				if (lineText.startsWith(textStartPre)){
            		stringBuffer.append(lineText.replace(textStartPre, ""));
            	}
			}
		}
		bufferedReader.close();
		return stringBuffer.toString();
	}
	
	/**
	 * Color转换成十六进制
	 * @param color
	 * @return
	 */
	public static String colorToHex(int color){
		// Keeps red, green and blue and drops alpha. Each channel is padded to two lowercase hex
		// digits; for example, red 10, green 255 and blue 0 give "0a", "ff" and "00", so the
		// result is "0aff00".
		String red = Integer.toHexString(Color.red(color));    
		if(red.length()<2){red = "0"+red;}   
		String green = Integer.toHexString(Color.green(color));    
		if(green.length()<2){green = "0"+green;}   
		String blue = Integer.toHexString(Color.blue(color));    
		if(blue.length()<2){blue = "0"+blue;}
		return red+green+blue;   
	}
	
	public static int readColorFromFile(String textPath,String charSet,String textStartPre) throws FileNotFoundException, UnsupportedEncodingException, IOException{
		InputStreamReader read = new InputStreamReader(new FileInputStream(textPath), charSet);
		BufferedReader bufferedReader = new BufferedReader(read);
		StringBuffer stringBuffer = new StringBuffer("");
		// Reads lines the same way as readTextFile except that no "\n" is appended. Lines are
		// joined directly, so the color string must sit on one line or be split with no stray
		// characters.
		for(String lineText=null;(lineText=bufferedReader.readLine())!=null;){
			if (textStartPre == null || "".equals(textStartPre)){
				stringBuffer.append(lineText);
			}else{
				if (lineText.startsWith(textStartPre)){
            		stringBuffer.append(lineText.replace(textStartPre, ""));
            	}
			}
		}
		bufferedReader.close();
		String colorString = stringBuffer.toString();
		// Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and signals bad input
		// with IllegalArgumentException. Surrounding whitespace is not trimmed, so "#FF0000 " with
		// a trailing space does not parse.
		return Color.parseColor(colorString);
	}
    
}
