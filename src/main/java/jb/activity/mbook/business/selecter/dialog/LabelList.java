/*
 * Holds a list of SelectionCategory objects parsed from a JSON array string, plus three optional
 * SelectionItem groups that callers set and read back. The JSON constructor turns each array
 * element into one category in order and records the source string only once every element has
 * parsed. On any parse failure it throws a new JSONException with its own message, so the original
 * cause is not carried along. The three groups stay null until their setters are called.
 */
package jb.activity.mbook.business.selecter.dialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LabelList {

    private String json;
    private ArrayList<SelectionCategory> items;
    private ArrayList<SelectionItem> firstGroup = null;
    private ArrayList<SelectionItem> secondGroup = null;
    private ArrayList<SelectionItem> thirdGroup = null;

    /**
     * 构造一个空的LabelList对象
     */
    public LabelList(){
        json = "";
        items = new ArrayList<SelectionCategory>();
    }

    /**
     * 通过解析json串来构造一个LabelList对象
     *
     * @param jsonString 分类列表的JSON数组字符串
     */
    public LabelList(String jsonString) throws JSONException{
        json = "";
        items = new ArrayList<SelectionCategory>();
        try {
            JSONArray categoriesArray = new JSONArray(jsonString);
            for (int i = 0, l = categoriesArray.length(); i < l; i++) {
                JSONObject jsonObject = categoriesArray.getJSONObject(i);
                SelectionCategory category = new SelectionCategory(jsonObject);
                items.add(category);
            }
            // Assigned only after the loop finishes, so json never holds a string that failed to
            // parse.
            json = jsonString;
        } catch (JSONException e) {
            json = "";
            // The thrown exception replaces the original one, so its message and cause are lost.
            throw new JSONException("!!!!!DCFeeList解释JSON数据异常!!!!!");
        }

    }

    public void addItem(SelectionCategory category){
        // A null category is ignored rather than stored.
        if(category==null)
            return;

        items.add(category);
    }

    public SelectionCategory getItem(int index){
        // Returns null for an index at or past the end, e.g. index 3 with 3 items; a negative
        // index is passed on to ArrayList.get unchecked.
        if(items!=null && items.size()>index)
            return items.get(index);

        return null;
    }

    public ArrayList<SelectionCategory> getItems(){
        // Returns the internal list itself, so changes made by callers change this object.
        return items;
    }

    public void setFirstGroup(ArrayList<SelectionItem> group) {
        this.firstGroup = group;
    }

    public void setSecondGroup(ArrayList<SelectionItem> group) {
        this.secondGroup = group;
    }

    public void setThirdGroup(ArrayList<SelectionItem> group) {
        this.thirdGroup = group;
    }

    public ArrayList<SelectionItem> getFirstGroup() {
        return firstGroup;
    }

    public ArrayList<SelectionItem> getSecondGroup() {
        return secondGroup;
    }

    public ArrayList<SelectionItem> getThirdGroup() {
        return thirdGroup;
    }

}
