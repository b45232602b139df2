/*
 * A feedback screen that loads preset options from the server, lets the user tick any of them and
 * type free text, then posts both. initSuggestData sends the request before initAdapter runs, and
 * its asynchronous reply handler adds items to the adapter that initAdapter creates. Ticks are
 * tracked in selectedId by the list's item click listener, which each row's checkbox also calls.
 * sendSuggest joins the ticked ids with commas, submits them with the text and closes the screen
 * on success.
 */
package com.app.chonglangbao.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.chonglangbao.HttpRequestManager;
import com.app.chonglangbao.R;
import com.app.chonglangbao.inter.JsonCallBack;
import com.app.chonglangbao.utils.AppUtil;
import com.app.chonglangbao.utils.HttpClientUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerSuggestDetailActivity extends HeaderPanelActivity {
    ArrayList<SuggestItem> list = new ArrayList<SuggestItem>();
    private ListView lv;
    private ArrayAdapter<SuggestItem> adapter;
    private EditText et;
    /**
     * Ids of ticked options as strings, in tick order. An id is added when ticked and removed when
     * unticked, so each appears at most once.
     */
    ArrayList<String> selectedId = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_suggest);
        lv = (ListView) findViewById(R.id.lv);

        initSuggestData();
        initAdapter();
        initListener();
    }

    /**
     * Sets the ListView's height to the sum of every row's measured height plus the dividers
     * between rows. For example, 3 rows of 40px with 1px dividers give 40*3 + 1*2 = 122.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ArrayAdapter listAdapter = (ArrayAdapter) listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // Passing 0 for both specs measures each row unconstrained, so it reports its natural
            // size.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    private void initListener() {
        et = (EditText) findViewById(R.id.et);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's ViewHolder holds the checkbox and the option id. The checkbox's
                // selected state and selectedId are toggled together, which keeps them in step.
                ViewHolder hoder = (ViewHolder) view.getTag();
                if (!hoder.img.isSelected()) {
                    hoder.img.setSelected(true);
                    selectedId.add(hoder.id + "");

                } else {
                    hoder.img.setSelected(false);
                    selectedId.remove(hoder.id + "");
                }
            }
        });

        et.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!et.hasFocusable()) {
                    et.setFocusable(true);
                    et.requestFocus();
                    et.setFocusableInTouchMode(true);
                    et.performClick();
                }
            }

        });

        findViewById(R.id.btn_select).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                sendSuggest();
            }
        });
    }

    private void initSuggestData() {
        HttpClientUtil client = HttpClientUtil.getInstance(this);
        final Dialog dialog = createLoadingDialog(null);
        dialog.show();
        // Posts with a null body. Each entry in the reply's "faq" array becomes one item with its
        // id and name.
        client.post(HttpRequestManager.getWCURL("/v1/feedback/faq"), null, new JsonCallBack() {

            @Override
            public void onJSONResponse(boolean isSuccess, JSONObject response, Throwable throwable) {
                dialog.dismiss();
                if (isSuccess) {
                    try {
                        JSONArray arr = response.getJSONArray("faq");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = (JSONObject) arr.get(i);
                            SuggestItem item = new SuggestItem();
                            item.id = obj.optInt("id");
                            item.name = obj.optString("name");
                            adapter.add(item);
                        }
                        // Re-measures the list after all items are added, because its height
                        // depends on the row count.
                        setListViewHeightBasedOnChildren(lv);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    AppUtil.showTst(CustomerSuggestDetailActivity.this, "获取数据失败");
                }

            }
        });

    }

    private void initAdapter() {
        // Resource id 0 is passed because getView inflates item_suggest itself.
        adapter = new ArrayAdapter<SuggestItem>(this, 0) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                SuggestItem item = getItem(position);
                final ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = View.inflate(getContext(), R.layout.item_suggest, null);
                    holder.tvName = (TextView) convertView.findViewById(R.id.tv_detail);
                    holder.img = (CheckBox) convertView.findViewById(R.id.checkbox);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                holder.tvName.setText(item.name);
                // holder.id is rewritten on every bind, so a recycled row reports the id of the
                // item it currently shows.
                holder.id = item.id;
                final View finalConvertView = convertView;
                // Forwards checkbox clicks to the list's item click listener with this row's view
                // and position. Clicking the box and clicking the row therefore update the
                // selected state and selectedId the same way.
                holder.img.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        lv.getOnItemClickListener().onItemClick(lv, finalConvertView, position, 0L);
                    }
                });
                return convertView;
            };
        };
        lv.setAdapter(adapter);
    }

    private void sendSuggest() {
        HttpClientUtil client = HttpClientUtil.getInstance(this);
        final Dialog dialog = createLoadingDialog(null);
        String id = "";
        String suggest = et.getText().toString();
        // Nothing is sent when no option is ticked and the text is empty. Only a toast is shown.
        if (selectedId.size() == 0 && suggest.length() == 0) {
            Log.i("ninedau", "selectedId = " + selectedId);
            AppUtil.showTst(CustomerSuggestDetailActivity.this, "亲,您还未给予任何建议哟...");
        } else {
            dialog.show();
            HashMap map = new HashMap<String, String>();
            if (selectedId.size() != 0) {
                // The ids are joined with commas. For example, ticking 3 then 7 gives "3,7", with
                // no comma after the last id.
                for (int i = 0; i < selectedId.size(); i++) {
                    id += selectedId.get(i);
                    if (i != selectedId.size() - 1) {
                        id += ",";
                    }
                }
                // id and content are put only when present, so the body may hold either key or
                // both.
                map.put("id", id);
            }
            if (suggest.length() > 0) {
                map.put("content", suggest);
            }
            Log.i("ninedau", "wo d asd asd asd dddddddddddd = " + map.get("id") + "context," + "=" + map.get("content"));
            client.post(HttpRequestManager.getWCURL("/v1/feedback/create"), map, new JsonCallBack() {

                @Override
                public void onJSONResponse(boolean isSuccess, JSONObject response, Throwable throwable) {
                    if (isSuccess) {
                        AppUtil.showTst(CustomerSuggestDetailActivity.this, "恭喜提交成功，感谢您的支持...");
                        finish();
                    } else {
                        Log.i("ninedau", "response = " + response);
                        AppUtil.showTst(CustomerSuggestDetailActivity.this, "提交失败，感谢您的支持...");
                    }
                    // The loading dialog is dismissed after either outcome.
                    dialog.dismiss();
                }
            });

        }

    }

    /**
     * Per-row view cache stored as the row's tag. id is the option currently bound to the row.
     */
    class ViewHolder {
        TextView tvName;
        CheckBox img;
        int id;
    }

    /**
     * One preset feedback option parsed from the "faq" reply.
     */
    class SuggestItem {
        int id;
        String name;
    }
}
