/*
 * Checks strings against regular expressions and URL-encodes Han characters.
 */
package com.norrobex.util;

import com.norrobex.AppConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtil {
	public static String findFirst(String text, String regex) {
		// The pattern is compiled on every call; the result is the first match anywhere in text,
		// or null.
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(text);
		if (matcher.find()) {
			return matcher.group();
		}
		return null;
	}

	// check if is numeric
	public static boolean isNumeric(String str) {
		if (str == null || str.equals("")) { return false; }
		// matches tests the whole string, so "123" passes and "12a" fails; the empty case is
		// rejected above.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}
	
	public static boolean isPhoneNumber(String text){
        // Requires exactly 11 digits with a leading 1; a null text throws NullPointerException.
        String reg = "^1\\d{10}$";
        if (text.matches(reg)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isValidCode(String code) {
        // The pattern comes from AppConfig.startGetDataTask at call time.
        String reg = AppConfig.startGetDataTask.getCodeRegex();
        if (code.matches(reg)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isDigitsOnly(String text) {
        String reg = "\\d+";
        if (text.matches(reg)) {
            return true;
        } else {
            return false;
        }
    }
    
    public static boolean isEmail(String text){
        String reg = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
        if (text.matches(reg)) {
            return true;
        } else {
            return false;
        }
    }
    //UTF-8编码        
	public static String encodeChinese(String keyWord){  
	    String str = "";  
	    try {            
	         for(int i=0;i<keyWord.length();i++){  
	             int codePoint = keyWord.codePointAt(i);            
	             String ch = new String(Character.toChars(codePoint));
	             // Advances past the second unit of a surrogate pair, so each code point is
	             // handled once.
	             i += ch.length() - 1;
	             if(codePoint >= 19968&&codePoint <= 171941){//从汉字起始码位起的字符都编码
	              // "a中" becomes "a%E4%B8%AD"; a null keyWord throws before the try can help.
	              str+=URLEncoder.encode(ch, "utf-8");  
	             }else{  
	                str+=ch;  
	             }  
	            }  
	         return str;//返回转换后的字符串
	         } catch (UnsupportedEncodingException e) {  
	            e.printStackTrace();  
	       }        
	       return str;  
	}  	
}
