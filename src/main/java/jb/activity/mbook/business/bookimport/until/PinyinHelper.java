/*
 * Maps the first character of a string to an upper-case initial: ideographs in 0x4E00 to 0x9FA5 go
 * through PinyinDictionary, Hangul syllables in 0xAC00 to 0xD7A3 through the native Tools lookup,
 * and anything else is upper-cased; a null lookup falls back to that character upper-cased.
 */
package jb.activity.mbook.business.bookimport.until;

public class PinyinHelper {
    public static PinyinHelper instance;
    public static PinyinDictionary dictionary;
    public static Tools hanyuTools;
    
    public static PinyinHelper getInstance(){
        if (instance==null) {
            instance=new PinyinHelper();
        }
        return instance;
    }
    

    /**
     * get initial
     */
    public String getInitial(String code){
        char first=code.substring(0, 1).charAt(0);
        String str;
        if (first>=0x4e00&&first<=0x9FA5) {
            str=chineseInitial(code);
        }else if (first>=0xAC00&&first<=0xD7A3) {
            str=hangulInitial(first);
        }else {
            str=code.substring(0, 1).toUpperCase();
        }
        return str==null?code.substring(0,1).toUpperCase():str.toUpperCase();
    }
    
    /**
     * Chinese pinyin initial
     */
    private String chineseInitial(String code ){
        // The dictionary is opened, used for one lookup, then closed and cleared on every call.
        if (dictionary==null) {
            dictionary=new PinyinDictionary();
        }
        String value=dictionary.lookup(code.substring(0, 1));
        dictionary.close();
        dictionary=null;
        return value;
    }
    
    /**
     * Korean 
     */
    public String hangulInitial(char code){
        if(hanyuTools==null){
            hanyuTools=new Tools();
        }
        int value=hanyuTools.lookupHanyul(code);
        // A result of -1 means no value or no native library and becomes null, so getInitial falls
        // back.
        return value==-1?null:String.valueOf((char)value);
        
    }
    
}
