/*
 * Holds layout sizes, margins, colors, theme ids and session strings as mutable static fields
 * shared by the whole process, with defaults set when the class loads.
 */
package com.jb.util;

import java.io.File;

public class UiConstants
{
	// Ultimas dimensiones
	public static int lastWidth;
	public static int lastHeight;

	// Altura de fila
	public static float rowHeight= 46f;

	public static int headerHeight= 60;
	public static int footerHeight= 49;

	// Margenes desde los bordes
	public static int leftMargin= 28;
	public static int rightMargin= 28;

	// Ancho y altura del contenido, se calculan por default aqui
	public static int contentWidth= 320 - leftMargin - rightMargin;
	/**
	 * Computed once at class load from a 480-pixel height: 480 - 60 - 49 = 371, while the width
	 * above gives 320 - 28 - 28 = 264. Changing the margins or the header and footer heights later
	 * does not update either value.
	 */
	public static int contentHeight= 480 - headerHeight - footerHeight;

	// Scroll del contenido
	public static int scrollX= 0;
	public static int scrollY= 0;

	// Escala de densidada
	public static float density= 1f;

	public static int scaleMode= 1;
	public static float ratioSmall= 0.4074074f;
	public static float ratioLarge= 1.1481482f;

	public static int textSizeSmall= 18;
	public static int textSizeMedium= 12;
	public static int textSizeTiny= 12;

	public static int offsetLeft= -14;
	public static int offsetTop= -38;

	/**
	 * Uses density as it stands at class load, 1, so these start at 17 and 18 and do not follow
	 * later changes to density.
	 */
	public static int iconSize= (int) (17 * density);
	public static int iconPadding= (int) (18 * density);

	public static boolean showDivider= true;
	public static int screenTimeoutLevel= 1;
	public static int columnIndex= 0;

	public static int itemWidth= 28;
	public static int itemHeight= 28;
	public static int buttonWidth= 33;
	public static int buttonHeight= 17;

	public static int borderWidth= 2;

	public static int shadowOffset= -14;

	public static int maxItems= 100;

	public static final String defaultLabel= null;

	public static float cornerRadius= 18;

	public static int selectedIndex= 0;
	public static int dayThemeId= 8;
	public static int nightThemeId= 1;
	public static int pageIndex= 0;

	public static int alphaNormal= 128;
	public static int alphaSelected= 128;

	public static boolean fullscreen= false;

	public static String versionName= "1.00";

	public static int colorPrimary= 0xFF90DBED;
	public static int colorAccent= 0xFFAFDB5A;
	public static int colorText= 0xFFF3D50C;
	public static int colorHint= 0xFF7EBDF7;

	public static int channelId= 0xFF339CB4;

	public static int debugMode= 0x01;

	public static boolean appId= false;

	public static String userName= "218";
	public static String userToken= "";
	public static String deviceId= "";
	public static String extraInfo= "";

	/**
	 * Built from the platform separator, giving "/sdcard" where the separator is a slash.
	 */
	public static String sdcardPath= java.io.File.separator + "sdcard";
	
	public static int platformType= 1;
}
