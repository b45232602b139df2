/*
 * Shows the user's bound traffic cards as a paged, pull-to-refresh list and lets them recharge,
 * rename or unbind cards. getBindList fetches a page of cards, parseDataList turns it into rows
 * and stores each iccid in Realm, and getLeftTraffic then fills in each new row's remaining
 * traffic. listCardItem is the shared row model: header rows (ScanType) and card rows, with the
 * connected device's card pinned near the top. An edit mode, toggled from the header panel, keeps
 * a selection in selectedCardList and selectedPositionList that the bottom-bar buttons act on.
 */
package com.app.chonglangbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.chonglangbao.CLBManager;
import com.app.chonglangbao.HttpRequestManager;
import com.app.chonglangbao.R;
import com.app.chonglangbao.inter.JsonCallBack;
import com.app.chonglangbao.model.LeftTrafficCard;
import com.app.chonglangbao.model.TrafficCard;
import com.app.chonglangbao.ui.MyCustomDialog;
import com.app.chonglangbao.ui.WaterDropListView;
import com.app.chonglangbao.utils.AppUtil;
import com.app.chonglangbao.utils.HttpClientUtil;
import com.app.chonglangbao.utils.LayoutUtil;
import com.app.chonglangbao.utils.StringUtil;
import com.google.gson.Gson;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrafficCardManagerActivity extends HeaderPanelActivity implements WaterDropListView.IWaterDropListViewListener {

    /**
     * Created once in onCreate and kept for the activity's life. setList later hands it a copy of
     * listCardItem that holds the same CardItem objects.
     */
    MyArrayAdapter adapter;
    private Dialog dialog;
    /**
     * Selected cards keyed as the iccid, or "iccid(alias)" when the row has an alias. It is null
     * outside edit mode and a new empty list on entering edit mode.
     */
    ArrayList<String> selectedCardList;
    /**
     * Created with the activity. It runs the list view's stop calls on the thread that owns it,
     * after the delayed background task in getBindList posts its messages.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Message 1 ends the pull-to-refresh animation and message 2 ends the load-more
                // animation.
                case 1:
                    listView.stopRefresh();
                    break;
                case 2:
                    listView.stopLoadMore();
                    break;
            }
        }
    };
    private boolean isEditModel;
    private boolean isFrist = true;
    /**
     * List-view positions of the selected rows, stored as strings. They are one higher than
     * listCardItem indices because the list view has a header row.
     */
    ArrayList<String> selectedPositionList = new ArrayList<>();
    WaterDropListView listView;
    /**
     * Row model in display order: an optional "in use" header and the current device's card, then
     * the "history" header, then the fetched cards.
     */
    private ArrayList<CardItem> listCardItem;
    private Button btnSelect;

    /**
     * Paging offset sent to the server. It moves in steps of 10, matching limit, so each load-more
     * asks for the next page.
     */
    private int OFFSET = 0;

    private int limit = 10;

    @Override
    public void onRefresh() {
        // A zero offset makes the success handler in getBindList rebuild the list before adding
        // the first page.
        OFFSET = 0;
        getBindList();
    }

    @Override
    public void onLoadMore() {
        // Advances one page. The new rows are appended after the ones already shown.
        OFFSET += 10;
        getBindList();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_traffic_card_manager);
        listView = (WaterDropListView) findViewById(R.id.listView);
        listView.setPullLoadEnable(true);
        listView.setWaterDropListViewListener(this);


        btnSelect = (Button) findViewById(R.id.btn_select);
        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TrafficCardManagerActivity.this, ManualAddCardActivity.class);
                intent.putExtra(ManualAddCardActivity.EXT_MODE, ManualAddCardActivity.Manual);
                startActivityForResult(intent, 0);
            }
        });

        // The loading dialog is dismissed by getBindList's response handler on both success and
        // failure.
        dialog = createLoadingDialog(null);
        dialog.show();
        // Builds the header rows before the first page arrives, so fetched cards are appended
        // after them.
        clearAdapter();
        getBindList();

        adapter = new MyArrayAdapter(this, 0, listCardItem);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the list view has a header row, so positions are shifted by one
                CardItem cardItem = listCardItem.get(position - 1);
                // Header rows are labels only and ignore taps.
                if (cardItem instanceof ScanType)
                    return;

                if (isEditModel) {
                    TrafficCardManagerActivity.ViewHolder viewHolder = (TrafficCardManagerActivity.ViewHolder) view.getTag();

                    // The box's selected state is set to the opposite of whether the card's key is
                    // already in the selection, so each tap toggles it.
                    if (TextUtils.isEmpty(cardItem.alias))
                        viewHolder.box.setSelected(!selectedCardList.contains(cardItem.name));
                    else
                        viewHolder.box.setSelected(!selectedCardList.contains(cardItem.name + "(" + cardItem.alias + ")"));

                    if (viewHolder.box.isSelected()){
                        if (TextUtils.isEmpty(cardItem.alias))
                            selectedCardList.add(cardItem.name);
                        else
                            selectedCardList.add(cardItem.name + "("+cardItem.alias+")");
                        selectedPositionList.add(position + "");
                    } else {
                        // Both key forms are removed because the entry may have been added under
                        // either one.
                        selectedCardList.remove(cardItem.name);
                        selectedCardList.remove(cardItem.name + "(" + cardItem.alias + ")");
                        selectedPositionList.remove(position + "");
                    }

                    setImageRes();

                } else {

                    // Outside edit mode a tap recharges just that one card, keyed the same way as
                    // a selection.
                    ArrayList<String> arrayList = new ArrayList<>();
                    if (!TextUtils.isEmpty(cardItem.alias)){
                        arrayList.add(cardItem.name + "("+cardItem.alias+")");
                    } else {
                        arrayList.add(cardItem.name);
                    }

                    gotoRecharge(arrayList);
                }
            }
        });

        mHeaderPanel.setRightText("编辑");
        mHeaderPanel.setRightTextViewVisitable(true);
    }

    /**
     * Refreshes the bottom-bar icons from the selection size. Recharge is active for one or more
     * cards, and rename only for exactly one.
     */
    private void setImageRes(){
        if (selectedCardList.size() > 0) {
            ((ImageView)editBottom.findViewById(R.id.img_recharge)).setImageResource(R.drawable.ic_recharge_nor);
        } else {
            ((ImageView)editBottom.findViewById(R.id.img_recharge)).setImageResource(R.mipmap.ic_unrecharge);
        }

        if (selectedCardList.size() == 1) {
            ((ImageView)editBottom.findViewById(R.id.img_reset_name)).setImageResource(R.drawable.ic_reset_name_nor);
        } else {
            ((ImageView)editBottom.findViewById(R.id.img_reset_name)).setImageResource(R.drawable.ic_reset_name_unuse);
        }

        // The delete icon is greyed out when nothing is selected, or when the selection contains
        // the connected device's card. The delete button refuses that case as well.
        boolean flag = selectedCardList.size() == 0 | (CLBManager.instance(this).isConnectBox() && isCurrentDeviceSelected());
        if (flag) {
            ((ImageView) editBottom.findViewById(R.id.img_delete)).setImageResource(R.drawable.ic_delete_unuse);
        } else {
            ((ImageView) editBottom.findViewById(R.id.img_delete)).setImageResource(R.drawable.ic_delete_nor);
        }
    }

    /**
     * Whether the current device's card is selected, under either key form: its name, or
     * "name(alias)" with the alias the in-use row shows.
     */
    private boolean isCurrentDeviceSelected() {
        String current = CLBManager.instance(this).getCurrentDeviceId();
        return selectedCardList.contains(current)
                || selectedCardList.contains(current + "(" + CLBManager.instance(this).getAlias() + ")");
    }

    /**
     * onCreate already loads the first page, so the first resume is skipped. Later resumes, for
     * example after returning from recharge or manual add, reload from offset 0.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!isFrist) {
            OFFSET = 0;
            clearAdapter();
            getBindList();

        } else
            isFrist = false;

    }

    /**
     * Both manual add and recharge use request code 0, so only the "type" extra decides the action
     * here. A missing extra counts as 1 and does nothing, while any other value recharges the
     * returned card number.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null) {
            int type = data.getIntExtra("type", 1);

            if (1 != type) {
                String card = data.getStringExtra("cardNum");
                ArrayList<String> arrayList = new ArrayList<>();
                arrayList.add(card);
                gotoRecharge(arrayList);
            }
        }
    }

    /**
     * Posts the current offset and page size. A non-empty page is appended, or replaces the list
     * when the offset is 0. An empty page or a failed request turns off load-more.
     */
    void getBindList() {
        HttpClientUtil client = HttpClientUtil.getInstance(this);
        HashMap<String, Object> map = new HashMap<>();

        map.put("offset", OFFSET);
        map.put("limit", limit);

        client.post(HttpRequestManager.getWCURL("/v1/cards/users"), map, new JsonCallBack() {
            @Override
            public void onJSONResponse(boolean success, JSONObject jsonObject, Throwable throwable) {
                if (success) {
                    JSONArray cards = jsonObject.optJSONArray("cards");

                    if (cards.length() <= 0) {
                        AppUtil.showTst(TrafficCardManagerActivity.this, "抱歉，暂无更多历史记录");
                        listView.setPullLoadEnable(false);
                    } else {
                        // Rebuilds the header rows here, once a first page has actually arrived,
                        // so a refresh keeps the old rows until new data replaces them.
                        if (OFFSET == 0) {
                            clearAdapter();
                        }
                        parseDataList(cards);
                        listView.setPullLoadEnable(true);
                    }
                    dialog.dismiss();
                    // A one-shot single-thread executor waits 2 seconds and then asks the handler
                    // to stop both animations. shutdown lets the queued task finish and then frees
                    // the thread.
                    ExecutorService fixedThreadPool = Executors.newSingleThreadExecutor();
                    fixedThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                Thread.sleep(2000);
                                handler.sendEmptyMessage(2);
                                handler.sendEmptyMessage(1);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                    });
                    fixedThreadPool.shutdown();

                } else {
                    AppUtil.showTst(TrafficCardManagerActivity.this, "抱歉，已无更多历史记录");
                    listView.setPullLoadEnable(false);
                }
                dialog.dismiss();
            }
        });
    }


    /**
     * Unbinds the selected cards on the server. On success it drops their rows using the saved
     * positions and clears the selection.
     */
    void unBindCard(final ArrayList<String> cards) {
        // selected entries may be "iccid(alias)", send only the iccids
        ArrayList<String> iccids = new ArrayList<>();
        for (String card : cards) {
            // Keeps the text before the first "(", so "iccid(alias)" becomes "iccid" and a bare
            // iccid is unchanged.
            iccids.add(card.split("[(]")[0]);
        }
        CLBManager.unBindIccid(this, iccids, new JsonCallBack() {
            @Override
            public void onJSONResponse(boolean success, JSONObject jsonObject, Throwable throwable) {
                if (success) {
                    AppUtil.showTst(TrafficCardManagerActivity.this, "恭喜,删除成功");
                    // remove from the highest index down so earlier removals don't shift later ones
                    ArrayList<Integer> locs = new ArrayList<>();
                    for (String i:selectedPositionList){
                        locs.add(Integer.valueOf(i) - 1);
                    }
                    Collections.sort(locs, Collections.<Integer>reverseOrder());
                    for (int loc : locs) {
                        listCardItem.remove(loc);
                    }
                    selectedCardList.clear();
                    selectedPositionList.clear();
                    // The adapter holds its own copy of the list, so the shortened model has to be
                    // pushed to it again.
                    adapter.setList(listCardItem);
                    adapter.notifyDataSetChanged();


                } else {
                    AppUtil.showTst(TrafficCardManagerActivity.this, "抱歉，删除失败");
                }
            }
        });
    }

    /**
     * Starts a new row list. When a box is connected and has a device id, the "in use" header sits
     * at index 0 and that device's card at index 1, and parseDataList depends on index 1. The
     * "history" header always comes last.
     */
    void clearAdapter() {
        listCardItem = new ArrayList<>();
        // ArrayAdapter.clear only empties the base class's own list, which this adapter never
        // fills. Rows come from its private list.
        if (adapter != null)
            adapter.clear();

        if (CLBManager.instance(this).isConnectBox() && !TextUtils.isEmpty(CLBManager.instance(this).getCurrentDeviceId())) {
            CardItem item = new CardItem();
            item.name = CLBManager.instance(this).getCurrentDeviceId();
            item.alias = CLBManager.instance(this).getAlias();
            // Uses the remaining traffic already held by CLBManager, so this row is not part of
            // the later getLeftTraffic batch.
            item.flux = CLBManager.instance(this).getLeftTraffic();
            String alias = CLBManager.instance(this).getAlias();
            if (alias != null) {
                item.alias = alias;
            }
            listCardItem.add(new ScanType("正在使用(未连接设备时，默认在首页显示此设备信息)"));
            listCardItem.add(item);
        }

        ScanType hisType = new ScanType("历史记录");
        listCardItem.add(hisType);
    }

    /**
     * Converts a page of card JSON into rows and saves each iccid in Realm. It then asks for
     * remaining traffic for the rows appended from start onward.
     */
    void parseDataList(JSONArray cards) {
        int start = listCardItem.size();
        for (int i = 0; i < cards.length(); i++) {
            JSONObject cardObj = cards.optJSONObject(i);
            CardItem cardItem = new CardItem();
            cardItem.id = cardObj.optInt("id");
            cardItem.name = cardObj.optString("iccid");
            cardItem.alias = cardObj.optString("alias");
            cardItem.content = cardObj.optString("packageName");

            // Each card gets its own Realm instance and transaction, opened and closed in the
            // loop. copyToRealmOrUpdate keeps a single stored entry for an iccid that repeats.
            Realm realm = Realm.getInstance(TrafficCardManagerActivity.this);
            realm.beginTransaction();
            TrafficCard card = new TrafficCard();
            card.setIccid(cardItem.name);
            realm.copyToRealmOrUpdate(card);
            realm.commitTransaction();
            realm.close();

            // a connected device is already shown at index 1, only its alias is updated
            if (!CLBManager.instance(this).isConnectBox() || !cardItem.name.equals(CLBManager.instance(this).getCurrentDeviceId()))
                listCardItem.add(cardItem);
            else {
                // The connected device's row is already at index 1 from clearAdapter. Only its
                // alias is taken from the server, and it is also saved in CLBManager.
                listCardItem.get(1).alias = cardItem.alias;
                CLBManager.instance(this).setAlias(cardItem.alias);
            }
        }

        adapter.setList(listCardItem);
        adapter.notifyDataSetChanged();

        getLeftTraffic(start);
    }

    /**
     * Requests remaining traffic for the rows from start to the end of the list as one
     * comma-separated iccid string. If there are no new rows, the method returns without a
     * request.
     */
    void getLeftTraffic(final int start) {
        int end = listCardItem.size();
        if (start >= end) {
            return;
        }
        String iccidArr = new String();
        for (int i = start; i < end; i++) {
            iccidArr += listCardItem.get(i).name + ",";
        }
        // Drops the trailing comma. For example, rows "a" and "b" give "a,b,".
        iccidArr = iccidArr.substring(0, iccidArr.length() - 1);
        CLBManager.instance(this);
        CLBManager.getLeftTrafficCard(this, iccidArr, new JsonCallBack() {
            @Override
            public void onJSONResponse(boolean success, JSONObject jsonObject, Throwable throwable) {
                if (success) {
                    JSONArray cards = jsonObject.optJSONArray("cards");
                    // Response entries are matched to rows by order. For example, with start 3 the
                    // entry at i 1 updates the row at index 4.
                    for (int i = 0; i < cards.length(); i++) {
                        try {
                            JSONObject cardJSON = (JSONObject) cards.get(i);
                            LeftTrafficCard trafficCard = new Gson().fromJson(cardJSON.toString(), LeftTrafficCard.class);

                            long leftFluc = trafficCard.total_flux - trafficCard.used_flux;
                            // Remaining traffic is total minus used and never drops below 0. That
                            // keeps it apart from -1, which getView shows as "loading".
                            leftFluc = leftFluc > 0 ? leftFluc : 0;
                            listCardItem.get(start + i).flux = leftFluc;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The adapter's copy holds the same CardItem objects, so changing flux here is
                    // enough before the redraw.
                    adapter.notifyDataSetChanged();
                } else {
                    AppUtil.showTst(TrafficCardManagerActivity.this, "获取剩余流量失败...");
                    AppUtil.showTst(TrafficCardManagerActivity.this, jsonObject.optString("message"));
                }
            }
        });

    }

    /**
     * 去充值
     *
     * @param cardNum
     */
    void gotoRecharge(ArrayList<String> cardNum) {
        Log.e("去充值",""+cardNum.size());
        if (cardNum != null && !cardNum.isEmpty()) {
            Intent intent = new Intent(this, RechargeActivity.class);
            // The card keys, which may carry an "(alias)" suffix, go to RechargeActivity as the
            // "card_list" extra.
            intent.putExtra("card_list", cardNum);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * A card row. flux defaults to -1, meaning remaining traffic has not been loaded yet.
     */
    public static class CardItem {
        int id;
        String name;
        String alias;
        long flux = -1;
        String content;

        public CardItem() {

        }

        public CardItem(String name, String alias, long flux) {
            this.name = name;
            this.flux = flux;
            this.alias = alias;
        }
    }

    /**
     * A section header row. Its name is the label shown.
     */
    static class ScanType extends CardItem {
        public ScanType(String type) {
            name = type;
        }
    }

    /**
     * Serves rows from its own list through getCount and getView rather than through
     * ArrayAdapter's storage.
     */
    class MyArrayAdapter extends ArrayAdapter<CardItem> {
        /**
         * One header TextView per label, built once and reused each time that header is drawn.
         */
        Map<String, TextView> headerViews = new HashMap<>();
        private ArrayList<CardItem> list;

        public MyArrayAdapter(Context context, int resource, ArrayList<CardItem> list) {
            super(context, resource);
            this.list = list;
        }

        /**
         * Clears the current list, then replaces it with a new list holding the given items. Later
         * structural changes to the caller's list are not seen until setList is called again.
         */
        public void setList(ArrayList<CardItem> list){
            this.list.clear();
            this.list = new ArrayList<>();
            this.list.addAll(list);

        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            CardItem cardItem = list.get(position);

            if (cardItem instanceof ScanType) {
                TextView headerView = headerViews.get(cardItem.name);
                if (headerView == null) {
                    headerView = new TextView(getContext());
                    headerView.setBackgroundColor(0);
                    headerView.setPadding(LayoutUtil.dip2px(getContext(), 10), LayoutUtil.dip2px(getContext(), 20), 0, LayoutUtil.dip2px(getContext(), 5));
                    headerViews.put(cardItem.name, headerView);
                }

                headerView.setText(cardItem.name);
                headerView.setEnabled(false);
                return headerView;
            }

            ViewHolder holder;
            // Recycled header TextViews have no ViewHolder, so a card row needs a fresh inflate in
            // that case.
            if (view == null || (view instanceof TextView)) {
                view = View.inflate(getContext(), R.layout.ly_item_addcard, null);
                holder = new ViewHolder();
                holder.txtName = (TextView) view.findViewById(R.id.name);
                holder.leftTraffic = (TextView) view.findViewById(R.id.tv_left_flow);
                holder.txtAlias = (TextView) view.findViewById(R.id.tv_alias);
                holder.box = (CheckBox) view.findViewById(R.id.checkbox);
                holder.state = (ImageView) view.findViewById(R.id.state);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            if (cardItem.flux != -1) {
                holder.leftTraffic.setText(StringUtil.trafficEndPrefix(cardItem.flux));
            } else {
                holder.leftTraffic.setText("加载中...");
            }
            // Without an alias the name sits alone with a 15dp top margin and centred. With an
            // alias the margin drops to 6dp to leave room for the alias line.
            if (cardItem.alias==null || cardItem.alias.equals("")){
                holder.txtAlias.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, AppUtil.dip2px(getContext(), 15), 0, 0);
                holder.txtName.setLayoutParams(params);
                holder.txtName.setGravity(Gravity.CENTER_VERTICAL);
            }else{
                holder.txtAlias.setText(cardItem.alias);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, AppUtil.dip2px(getContext(), 6), 0, 0);
                holder.txtName.setLayoutParams(params);
                holder.txtAlias.setVisibility(View.VISIBLE);
            }
            holder.txtName.setText(cardItem.name);

            if (isEditModel) {
                holder.box.setVisibility(View.VISIBLE);
                final View finalConvertView = view;
                // selectedCardList is null outside edit mode. Selection shows through the box's
                // selected state, checking both key forms.
                if (selectedCardList != null) {
                    if (selectedCardList.contains(cardItem.name)) {
                        holder.box.setSelected(true);
                    } else if (selectedCardList.contains(cardItem.name+"("+cardItem.alias+")")) {
                        holder.box.setSelected(true);
                    } else {
                        holder.box.setSelected(false);
                    }
                } else {
                    holder.box.setSelected(false);
                }
                holder.box.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A checkbox tap goes through the item-click handler, so the selection
                        // logic stays in one place. That handler takes list-view positions,
                        // one higher than the adapter's because of the header row.
                        listView.getOnItemClickListener().onItemClick(listView, finalConvertView, position + 1, 0);
                    }
                });

                // In edit mode the checkbox takes the place of the arrow.
                holder.state.setVisibility(View.GONE);
            } else {
                holder.box.setVisibility(View.GONE);
                holder.state.setVisibility(View.VISIBLE);
                holder.state.setImageResource(R.mipmap.ic_arraw);
            }

            return view;
        }

    }

    /**
     * The edit-mode bottom bar. It is looked up and wired on the first header-panel tap, and
     * setImageRes and initBottomImg expect it to be set.
     */
    View editBottom;

    /**
     * Leaves edit mode: greys out the bottom icons, hides the bar and drops the selection by
     * setting it to null.
     */
    void exitEditMode(View view) {
        isEditModel = false;
        initBottomImg();
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        selectedCardList = null;
        mHeaderPanel.setRightText("编辑");
    }

    private void initBottomImg(){
        ((ImageView) editBottom.findViewById(R.id.img_delete)).setImageResource(R.drawable.ic_delete_unuse);
        ((ImageView) editBottom.findViewById(R.id.img_reset_name)).setImageResource(R.drawable.ic_reset_name_unuse);
        ((ImageView) editBottom.findViewById(R.id.img_recharge)).setImageResource(R.mipmap.ic_unrecharge);
    }

    /**
     * Toggles edit mode. The bar being shown means edit mode is on, so a tap exits. Otherwise the
     * tap enters edit mode with empty selection lists and hides the add button.
     */
    @Override
    protected void clickHeaderPanelRight() {
        if (editBottom == null) {
            editBottom = findViewById(R.id.bottom_parent);
            editBottom.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection can be null or empty here. The check also stops the confirm
                    // dialog from offering to delete zero cards.
                    if (selectedCardList == null || selectedCardList.size() == 0) {
                        AppUtil.showTst(TrafficCardManagerActivity.this, "请选中要删除的记录");
                        return;
                    }

                    if (isCurrentDeviceSelected()) {
                        AppUtil.showTst(TrafficCardManagerActivity.this, "不能删除正在使用的设备");
                        return;
                    }

                    MyCustomDialog dialog = new MyCustomDialog(TrafficCardManagerActivity.this, "提示", "确认要删除所选的" + selectedCardList.size() + "张卡吗？", new MyCustomDialog.OnCustomDialogListener() {
                        @Override
                        public void back(boolean suc, String name) {
                            if (suc) {
                                // Reads selectedCardList when the dialog is confirmed, so it acts
                                // on the selection as it is at that moment.
                                unBindCard(selectedCardList);
                            }
                        }
                    });

                    dialog.show();
                }
            });
            editBottom.findViewById(R.id.btn_recharge).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoRecharge(selectedCardList);
                }
            });

            editBottom.findViewById(R.id.btn_reset_name).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rename works on exactly one card, the single entry in the selection lists.
                    if (selectedCardList.size() != 1) {
                        AppUtil.showTstShortTime(TrafficCardManagerActivity.this, "请选中一张流量卡进行重命名...");
                    } else {
                        MyCustomDialog dialog = new MyCustomDialog(TrafficCardManagerActivity.this, "流量卡重命名", new MyCustomDialog.OnCustomDialogListener() {
                            @Override
                            public void back(boolean suc, String name) {
                                if (suc) {
                                    gotoResetName(selectedCardList,name);
                                }
                            }
                        });
                        dialog.show();
                    }
                }
            });
        }

        if (editBottom.isShown()) {
            exitEditMode(editBottom);
            btnSelect.setVisibility(View.VISIBLE);
        } else {
            isEditModel = true;
            editBottom.setVisibility(View.VISIBLE);
            mHeaderPanel.setRightText("完成");
            selectedCardList = new ArrayList<>();
            selectedPositionList = new ArrayList<>();
            btnSelect.setVisibility(View.GONE);
        }

        // Redraws the rows so checkboxes appear or disappear with the mode change.
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends the new alias for the one selected card. On success it updates the row and, if the
     * card is the current device, the alias held by CLBManager.
     */
    private void gotoResetName(ArrayList<String> iccid, final String name){
        HttpClientUtil clientUtil = HttpClientUtil.getInstance(this);
        final HashMap map = new HashMap<>();
        // selected entries may be "iccid(alias)", keep only the iccid
        String[] iccids = iccid.get(0).split("[(]");
        map.put("iccid",iccids[0]);
        map.put("alias",name);

        clientUtil.post(HttpRequestManager.getWCURL("/v1/cards/update"), map, new JsonCallBack() {
            @Override
            public void onJSONResponse(boolean success, JSONObject jsonObject, Throwable throwable) {
                if(success){
                    // The saved list-view position is one higher than the row's index in
                    // listCardItem.
                    modifyAlias(Integer.valueOf(selectedPositionList.get(0))-1,name);
                    if (map.get("iccid").equals(CLBManager.instance(TrafficCardManagerActivity.this).getCurrentDeviceId())){
                        CLBManager.instance(TrafficCardManagerActivity.this).setAlias(name);
                    }
                    AppUtil.showTstShortTime(TrafficCardManagerActivity.this,"添加成功");

                }else{
                    AppUtil.showTst(TrafficCardManagerActivity.this,"别名添加不成功");
                }
            }
        });
    }

    /**
     * Sets the alias on the row and re-keys the selection as "name(alias)", so the renamed row
     * stays selected under its new key. The adapter then gets a fresh copy of the rows.
     */
    public void modifyAlias(int position,String name){
        listCardItem.get(position).alias = name;
        selectedCardList.clear();
        selectedCardList.add(listCardItem.get(position).name+"("+name+")");


        adapter.clear();
        adapter.setList(listCardItem);

        adapter.notifyDataSetChanged();
    }


    /**
     * Stored as each card row's view tag. The item-click handler reads it to reach the row's
     * checkbox.
     */
    public static class ViewHolder {
        TextView txtName;
        TextView leftTraffic;
        TextView txtAlias;
        CheckBox box;
        ImageView state;
    }
}
