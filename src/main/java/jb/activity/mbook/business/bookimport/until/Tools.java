/*
 * Wraps a native int lookup, returning -1 whenever the HanyuLib library failed to load.
 */
package jb.activity.mbook.business.bookimport.until;

public class Tools {
    static {
        try {
            System.loadLibrary("HanyuLib");
            libraryLoaded=true;
        } catch (Exception e) {
            e.printStackTrace();
            libraryLoaded=false;
        }
        catch(Error err)
        {
            err.printStackTrace();
            libraryLoaded=false;
        }
    }
    /**
     * Declared without an initializer, so the value set by the static block above is kept.
     */
    private static boolean libraryLoaded;
    
    public int lookupHanyul(int val)
    {
        if(!libraryLoaded)
        {
            return -1;
        }
        else
        {
            return GetHanyul(val);
        }
    }
    
    public native int GetHanyul(int val);
}
