/*
 * Provides a test screen for overriding the app's version name, channel and product type.
 * refreshInfo fills the fields from AppConfig and maps the product key to a display label.
 * initViews builds the fixed product list, shows it in a ListView and wires up the buttons.
 * Tapping a product changes only selectedProduct and the label, and nothing is stored until Save
 * writes the three values through CacheHelper and calls AppConfig.reload. Clear writes empty
 * strings over those values and over two update-cache entries, then reloads and refreshes the
 * fields.
 */
package jb.activity.mbook.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.norrobex.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import com.norrobex.AppConfig;
import jb.activity.mbook.cache.CacheHelper;

/**
 * 版本检查更新
 */
public class TestUpdateActivity extends GGBaseActivity {

    public static boolean testMode = false;//当前是否开启测试模式
    /**
     * These are the cache keys under which Save stores the edited version, product type and
     * channel, and which Clear empties.
     */
    public static String versionKey = "update_version_key";
    public static String productKey = "update_product_key";
    public static String channelKey = "update_channel_key";
    @BindView(R.id.et_current_version)
    EditText et_current_version;
    @BindView(R.id.et_current_channel)
    EditText et_current_channel;
    @BindView(R.id.tv_current_product_type)
    TextView tv_current_product_type;
    @BindView(R.id.btn_clear_cache)
    Button btn_clear_cache;
    @BindView(R.id.btn_save)
    Button btn_save;
    @BindView(R.id.lv_update_product)
    ListView lv_update_product;

    /**
     * selectedProduct changes on list taps and is the product value Save writes; the version and
     * channel that Save writes come from the edit texts, not from these fields.
     */
    String currentVersion;
    String currentChannel;
    String selectedProduct;

    /**
     * Filled in initViews and read by position in both ProductAdapter and the item click, so list
     * order is display order.
     */
    List<ProductItem> productList = new ArrayList<>();

    @Override
    protected void refreshInfo() {
        super.refreshInfo();

        selectedProduct = AppConfig.getProductType();
        currentVersion = AppConfig.versionName;
        currentChannel = AppConfig.getChannel();
        et_current_version.setText(currentVersion);
        et_current_channel.setText(currentChannel);
        // An unknown product key keeps the main-package label set here, because the switch has no
        // default branch.
        String labStr = "主包";
        switch (selectedProduct) {
            case "urban_romance":
                labStr = "都市言情";
                break;
            case "src"://主包
                labStr = "主包";
                break;
            case "type_kd"://快读
                labStr = "快读小说";
                break;
            case "type_jp"://极品小说
                labStr = "极品小说";
                break;
            case "type_ys":
                labStr = "宜搜小说";
                break;
            case "type_mf"://马甲包
                labStr = "免费小说";
                break;
            case "type_mt":
                labStr = "蜜桃约书";
                break;
            case "abroad":
                labStr = "一本小说";
                break;
            case "for":
                labStr = "免费读书";
                break;
            case "type_for_ji":
                labStr = "极阅读";
                break;
            case "srcjt":
                labStr = "新免费小说大全";
                break;
            case "type_hw":
                labStr = "华为支付包";
                break;
        }
        tv_current_product_type.setText("当前产品：" + labStr);
    }

    @Override
    public void initViews() {
        productList.add(new ProductItem("主包", "src"));
        productList.add(new ProductItem("都市言情", "urban_romance"));
        productList.add(new ProductItem("免费小说(GGBook马甲包)", "type_mf"));
        productList.add(new ProductItem("快读小说", "type_kd"));
        productList.add(new ProductItem("宜搜小说", "type_ys"));
        productList.add(new ProductItem("一本小说", "abroad"));
        productList.add(new ProductItem("新免费小说大全", "srcjt"));
        productList.add(new ProductItem("蜜桃约书", "type_mt"));
        productList.add(new ProductItem("极品小说", "type_jp"));
        productList.add(new ProductItem("免费读书", "for"));
        productList.add(new ProductItem("极阅读", "type_for_ji"));
        productList.add(new ProductItem("华为支付包", "type_hw"));
        // 更新数据源
        ProductAdapter adapter = new ProductAdapter();

        lv_update_product.setAdapter(adapter);

        lv_update_product.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes productList directly, matching the adapter's getItem and
                // getItemId.
                selectedProduct = productList.get(position).key;
                tv_current_product_type.setText("当前产品：" + productList.get(position).label);
            }
        });
        // AppConfig.reload runs only after all three values have been written in the order
        // version, product, channel.
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //保存版本号
                CacheHelper.getInstance(TestUpdateActivity.this).put(versionKey, et_current_version.getText().toString(), true);
                //保存产品类型
                CacheHelper.getInstance(TestUpdateActivity.this).put(productKey, selectedProduct, true);
                //更新渠道
                CacheHelper.getInstance(TestUpdateActivity.this).put(channelKey, et_current_channel.getText().toString(), true);

                AppConfig.reload(TestUpdateActivity.this);
                ToastUtils.showShortToast(TestUpdateActivity.this, "保存成功");
            }
        });

        // Clearing writes empty strings rather than removing keys, and refreshInfo runs after
        // AppConfig.reload so the fields show the values AppConfig reports once reloaded.
        btn_clear_cache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清空版本号缓存
                CacheHelper.getInstance(TestUpdateActivity.this).put(versionKey, "", true);
                //清空产品类型
                CacheHelper.getInstance(TestUpdateActivity.this).put(productKey, "", true);
                //清空更新渠道
                CacheHelper.getInstance(TestUpdateActivity.this).put(channelKey, "", true);
                //清空当天更新缓存
                CacheHelper.getInstance(TestUpdateActivity.this).put("gg_update_cache_day_json", "", true);
                //清空前一天更新缓存
                CacheHelper.getInstance(TestUpdateActivity.this).put("gg_update_cache_last_day_interval_json", "", true);

                AppConfig.reload(TestUpdateActivity.this);
                refreshInfo();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.mvp_activity_test_update;
    }


    /**
     * The row count and items come straight from productList, and an item's id is its position.
     */
    class ProductAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return productList.size();
        }

        @Override
        public Object getItem(int position) {
            return productList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProductItem item = productList.get(position);
            // Each call inflates a fresh one-line platform row and puts the item's label in its
            // text1 view.
            View view = LayoutInflater.from(TestUpdateActivity.this).inflate(android.R.layout.simple_list_item_1, null, false);

            TextView text1 = (TextView) view.findViewById(android.R.id.text1);
            text1.setText(item.label);
            return view;
        }
    }

    /**
     * Pairs the label shown in the list and on the product line with the key that Save stores.
     */
    class ProductItem {
        public String label;
        public String key;

        public ProductItem(String label, String key) {
            this.label = label;
            this.key = key;
        }
    }

}
