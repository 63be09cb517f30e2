/*
 * Pages through a list of flow files fetched from a web service for the stored user guid, with
 * pull-to-refresh, load-more and a search box whose field is chosen in a spinner. Every request
 * goes through GetData. It sends dataType, pageIndex, a page size of 20, the search text and the
 * user guid. refresh=true replaces the rows and false appends them. The spinner choice only takes
 * effect when a search is submitted, and clearing the search goes back to type 5. Tapping a row
 * opens FlowDetailActivity with that row's guid.
 */
package com.android.yawei.jhoa.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.fenlerix.jhoa.adapter.AllFlowFileAdapter;
import com.android.yawei.jhoa.adapter.BaseActivity;
import com.android.yawei.jhoa.bean.AllFlowFileBean;
import com.android.yawei.jhoa.detail.FlowDetailActivity;
import com.android.yawei.jhoa.factory.WebServiceNetworkAccess;
import com.android.yawei.jhoa.utils.SpUtils;
import com.android.yawei.jhoa.webservice.WebService;
import com.fenlerix.android.appframework.ui.RefreshLayoutListView;
import com.fenlerix.jhoa.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class AllFlowFileActivity extends BaseActivity {

    // data
    private AllFlowFileAdapter adapter;
    /**
     * The same list instance is handed to every adapter and is cleared and refilled, never
     * replaced, so the click handler's position indexes the rows on screen.
     */
    private List<AllFlowFileBean> listData;
    private String userGuid;

    /**
     * One-based. It is reset to 1 by refresh, search and clear, and incremented before each
     * load-more request.
     */
    private int pageIndex;
    private int pageSize = 20;
    //5为无搜索
    private int sreachType, dataType;

    //=================widget==
    private RefreshLayoutListView listView;
    private SwipeRefreshLayout swip;
    private Spinner spinner;
    private EditText editSreach;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allfow_file);

        try {
            userGuid = SpUtils.getString(
                    getApplicationContext(),
                    "cutoveradGuid",
                    "");
            listData = new ArrayList<AllFlowFileBean>();
            pageIndex = 1;
            sreachType = 0;
            dataType = 5;
            InitView();
            // The first load sends dataType 5, page 1 and the search box's current text.
            GetData(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void InitView() throws Exception {
        listView = (RefreshLayoutListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setLoadMoreListen(new RefreshLayoutListView.OnLoadMore() {
            @Override
            public void loadMore() {
                pageIndex += 1;
                GetData(false);
            }
        });

        swip = (SwipeRefreshLayout) findViewById(R.id.swip_index);
        // Starts the indicator for the initial load begun in onCreate; the reply handler turns it
        // off.
        swip.setRefreshing(true);
        swip.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2, R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        swip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Keeps dataType and the search text, so pulling down after a search reloads page
                // 1 of that same search.
                pageIndex = 1;
                GetData(true);
            }
        });

        spinner = (Spinner) findViewById(R.id.spinner);
        spinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                sreachType = position;
                // The last spinner entry gets a hint with a date example. For example, with four
                // entries, position 3 gives 3+1 == 4.
                if ((position + 1) == spinner.getCount()) {
                    editSreach.setHint("请输入" + spinner.getSelectedItem().toString() + ",例如:2019-01-01");
                } else {
                    editSreach.setHint("请输入" + spinner.getSelectedItem().toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        editSreach = (EditText) findViewById(R.id.et_search);
        ((ImageButton) findViewById(R.id.cancel_search)).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // The box is emptied before GetData reads it, so the request goes out with an
                // empty search and type 5.
                dataType = 5;
                pageIndex = 1;
                editSreach.setText("");
                swip.setRefreshing(true);
                GetData(true);
            }
        });

        editSreach.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Submits on the Send IME action or on an Enter key event.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String text = editSreach.getText().toString().trim();
                    // IME actions may arrive without a key event
                    switch (event == null ? KeyEvent.ACTION_UP : event.getAction()) {
                        // Only ACTION_UP submits, so a hardware Enter, which arrives as down then
                        // up, starts one search. Blank text starts none, yet the event is still
                        // consumed by returning true.
                        case KeyEvent.ACTION_UP:
                            if (!text.equals("")) {
                                pageIndex = 1;
                                dataType = sreachType;
                                swip.setRefreshing(true);
                                GetData(true);
                            }

                            break;
                        default:
                            break;
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            Intent intent = new Intent(AllFlowFileActivity.this,
                    FlowDetailActivity.class);
            intent.putExtra("guid", listData.get(position).getGuid());
            startActivity(intent);
        }
    };

    private void GetData(final boolean refresh) {
        // The text is sent untrimmed here, although submission only checks the trimmed text.
        String sreach = editSreach.getText().toString();
        WebServiceNetworkAccess.ListReceiveFlowByDateOrUser(
                String.valueOf(dataType),
                pageIndex,
                pageSize,
                sreach,
                userGuid,
                new WebService.Callback() {
                    @Override
                    public void handle(final String result) {
                        // The reply handling is posted to the UI thread because it touches the
                        // swipe indicator, list and adapter.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                swip.setRefreshing(false);
                                // "anyType" or a reply that is not a JSON array is reported as a failure. The list
                                // and the load-more state are left as they were.
                                if (!"anyType".equals(result) && (TextUtils.isEmpty(result) || result.trim().startsWith("["))) {
                                    if (!TextUtils.isEmpty(result)) {
                                        // A reply of "[]" parses to an empty list, which clears
                                        // the rows on refresh and counts as the last page.
                                        List<AllFlowFileBean> list = JSON.parseArray(result, AllFlowFileBean.class);
                                        if (refresh) {
                                            // A refresh empties and refills the shared list, then
                                            // installs a fresh adapter over it.
                                            listData.clear();
                                            listData.addAll(list);
                                            adapter = new AllFlowFileAdapter(listData, AllFlowFileActivity.this);
                                            listView.setAdapter(adapter);
                                        } else {
                                            listData.addAll(list);
                                            if (adapter != null) {
                                                adapter.UpData(listData);
                                                adapter.notifyDataSetChanged();
                                            } else {
                                                adapter = new AllFlowFileAdapter(listData, AllFlowFileActivity.this);
                                                listView.setAdapter(adapter);
                                            }
                                        }
                                        // A page of 20 or more items calls onLoadComplete(false),
                                        // while a shorter page, e.g. 7 items, calls it with true.
                                        if (list != null && list.size() >= pageSize) {
                                            listView.onLoadComplete(false);
                                        } else {
                                            listView.onLoadComplete(true);
                                        }
                                    } else {
                                        // An empty reply on refresh empties the visible list; on
                                        // load-more the existing rows are kept.
                                        if (refresh) {
                                            listData.clear();
                                            if (adapter != null) {
                                                adapter.UpData(listData);
                                                adapter.notifyDataSetChanged();
                                            } else {
                                                adapter = new AllFlowFileAdapter(listData, AllFlowFileActivity.this);
                                                listView.setAdapter(adapter);
                                            }
                                        }
                                        listView.onLoadComplete(true);
                                    }
                                } else {
                                    Toast.makeText(AllFlowFileActivity.this.getApplicationContext(), "获取数据失败！", Toast.LENGTH_LONG).show();
                                }
                            }

                        });
                    }
                }
        );
    }

    public void onClick(View view) {
        try {
            // Only LinTopBack is handled; any exception while finishing is just printed.
            if (view.getId() == R.id.LinTopBack) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
