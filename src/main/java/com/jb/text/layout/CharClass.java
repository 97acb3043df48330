/*
 * Classifies single characters for text layout, using linear scans over small fixed tables of
 * ASCII and full-width CJK marks and range checks for ASCII letters and digits. Every method is
 * static and no method writes to the tables.
 */
package com.jb.text.layout;

public class CharClass {
    /**
     * Trailing marks in both ASCII and full-width forms; it also holds the dash and apostrophe, so
     * isPunctuation returns true for those as well.
     */
    private static char[] endPunctuation = new char[] { ',', '，', '.', '。', '；', ';', '：', ':', '!', '！', '、',
    '\'', '.', '-', '?', '？', '”', '》', '>', ')', '}', '"', '】', '）', '」', '』' };
    private static char dashAndQuotes[] = new char[] { '-', '\'' };

    private static char[] openingBrackets = new char[] { '《', '“', '<', '(', '{', '[', '（', '‘', '「', '『' };
    /**
     * Besides closing brackets and quotes, this table holds commas, periods, colons and other
     * trailing marks, so isClosingBracket returns true for them too.
     */
    private static char[] closingBrackets = new char[] { ',', '，', '.', '。', '；', ';', '：', ':', '!', '！', '、', '.', '?', '？', '”', '》', '>', ')', '}', '）', '’', '」', '』' };

    /**
     * The ASCII space and the full-width ideographic space; tabs and newlines are not listed, so
     * isSpace returns false for them.
     */
    private static char[] spaces = new char[] { ' ', '　' };

    public static boolean isPunctuation(char c) {
        boolean result = false;
        for (char x : endPunctuation) {
            if (c == x) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static boolean isOpeningBracket(char c) {
        boolean result = false;
        for (char x : openingBrackets) {
            if (c == x) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static boolean isClosingBracket(char c) {
        boolean result = false;
        for (char x : closingBrackets) {
            if (c == x) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static boolean isDashOrQuote(char c) {
        boolean result = false;
        for (char x : dashAndQuotes) {
            if (c == x) {
                result = true;
                break;
            }
        }
        return result;
    }
    
    /**
     * Only ASCII letters count, so accented Latin or CJK characters return false.
     */
    public static boolean isLetter(char c) {
        return 'A'<=c && c<='Z' || 'a'<=c && c<='z';	
    }

    public static boolean isSpace(char c) {
        boolean result = false;
        for (char x : spaces) {
            if (c == x) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static boolean isDigit(char c) {
        return '0'<=c && c<='9';
    }    
    
    /**
     * For example, 'x' gives 1, '7' gives 2 and '，' gives 0.
     */
    public static byte charType(char c) {
    	return isLetter(c) ? (byte)1 : isDigit(c) ? (byte)2 : 0;
    }
}
