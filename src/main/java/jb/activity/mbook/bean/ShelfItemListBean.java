package jb.activity.mbook.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 新用户礼包里放到书架上的条目，由保存的 JSON 文本解析
 * title           :   标题
 * img             :   图片
 * resourceAddress :   打开地址
 * type            :   类型（1 书籍）
 */
public class ShelfItemListBean {
    private List<ShelfItemBean> shelfItemBeen;

    public ShelfItemListBean(String json) {
        try {
            JSONArray array = findArray(json);
            if (array == null) {
                return;
            }
            shelfItemBeen = new ArrayList<ShelfItemBean>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj != null) {
                    ShelfItemBean bean = new ShelfItemBean();
                    bean.title = obj.optString("title");
                    bean.img = obj.optString("img");
                    bean.resourceAddress = obj.optString("resourceAddress");
                    bean.type = obj.optInt("type");
                    shelfItemBeen.add(bean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static JSONArray findArray(String json) throws JSONException {
        String text = json.trim();
        if (text.startsWith("[")) {
            return new JSONArray(text);
        }
        JSONObject obj = new JSONObject(text);
        return obj.optJSONArray("data");
    }

    public List<ShelfItemBean> getShelfItemBeen() {
        return shelfItemBeen;
    }

    public static class ShelfItemBean {
        private String title;
        private String img;
        private String resourceAddress;
        private int type;

        public String getTitle() {
            return title;
        }

        public String getImg() {
            return img;
        }

        public String getResourceAddress() {
            return resourceAddress;
        }

        public int getType() {
            return type;
        }
    }
}
