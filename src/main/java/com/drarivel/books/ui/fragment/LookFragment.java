/*
 * Lists the logged-in member's plan rows, a mix of activity rows and course rows, fetched up to
 * 200 per page. refreshData resets to page 1, clears the shown rows and requests the first page. A
 * reply tagged as the "more" request appends to the same list. Each list item opens the matching
 * details screen, and a date header appears above the first row of each date.
 */
package com.drarivel.books.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.drarivel.books.R;
import com.drarivel.books.base.BaseFragment;
import com.drarivel.books.base.ListAdapter;
import com.drarivel.books.cache.NetworkUtils;
import com.drarivel.books.callback.ResultListener;
import com.drarivel.books.entity.gson.MyPlanTableBean;
import com.drarivel.books.ui.MainActivity;
import com.drarivel.books.ui.activity.CourseDetailsActivity;
import com.drarivel.books.ui.activity.HDDetailsActivity;
import com.drarivel.books.util.CommonUtils;
import com.drarivel.books.util.PreferenceStore;
import com.drarivel.books.widget.MyListView;

import java.util.List;

public class LookFragment extends BaseFragment implements ResultListener{
    private View rootView;
    private MainActivity mainActivity;
    private MyListView listView;
    private TextView emptyText;
    /**
     * Shared by reference with PlanAdapter. Replies for later pages are appended to this list in
     * place before the adapter is notified.
     */
    private List<MyPlanTableBean.RowsBean> planRows;
    private PlanAdapter adapter;
    private String planTag = "plan_table";
    private String morePlanTag = "more_plan_table";
    /**
     * Number of the next page to request. It is 1 after a refresh, 2 once the first page has
     * loaded, and goes up by one for each further page that returns rows.
     */
    private int page = 1;
    public LookFragment(){
        context = getActivity();
    }

    @Override
    protected View createContentView() {
        if (null == rootView) {
            rootView = CommonUtils.inflateView(R.layout.main_push_fragment);
        }
        initViews();
        return rootView;
    }

    private void initViews(){
        emptyText = (TextView) rootView.findViewById(R.id.text_empty_look);
        listView = (MyListView) rootView.findViewById(R.id.listview_look);
    }

    /**
     * Clears the old rows before requesting so stale rows are not shown. adapter is non-null here
     * whenever planRows is, because both are set together in onResult.
     */
    @Override
    public void refreshData() {
        context = getActivity();
        page = 1;
        if (planRows != null){
            planRows.clear();
            adapter.notifyDataSetChanged();
        }
        mainActivity = (MainActivity)context;
        loadPlanTable(planTag);
        if (NetworkUtils.isNetworkAvailable(context)){
            mainActivity.showProgressDialog("");
        }
    }

    /**
     * Sends the member number from preferences (empty if none is stored), a page size of 200 and
     * the current page number. The tag decides which branch of onResult handles the reply.
     */
    private void loadPlanTable(String tag){
        RequestParams params = new RequestParams();
        params.addBodyParameter("memberNo",
                new PreferenceStore(context).getString("key.account.mumber.number",""));
        params.addBodyParameter("rows","200");
        params.addBodyParameter("page","" + page);
        mainActivity.apiClient.getMyPlanTable(params,tag,this);
    }

    @Override
    public void onResult(Object result, String tag) {
        if (planTag.equals(tag)){
            if (result != null){
                MyPlanTableBean bean = (MyPlanTableBean)result;
                if (bean.success){
                    // The first page replaces the list and the adapter. For example, a first reply
                    // with rows sets page to 2, and a later "more" reply with rows moves it to 3.
                    if (bean.rows != null && bean.rows.size() > 0){
                        planRows = bean.rows;
                        adapter = new PlanAdapter(planRows);
                        listView.setAdapter(adapter);
                        page = 2;
                        emptyText.setVisibility(View.GONE);
                    }else {
                        emptyText.setVisibility(View.VISIBLE);
                    }
                }
                // The server message is shown whenever a reply arrives, whether or not it
                // succeeded.
                CommonUtils.showToast(context,bean.message);
            }
            mainActivity.dismissProgressDialog();
        }
        // Unlike the first-page branch, this branch never closes the progress dialog. An empty
        // page shows its own toast and returns before the server message toast.
        if (morePlanTag.equals(tag)) {
            if (result != null){
                MyPlanTableBean bean = (MyPlanTableBean)result;
                if (bean.success) {
                    if (bean.rows != null && bean.rows.size() > 0) {
                        planRows.addAll(bean.rows);
                        adapter.notifyDataSetChanged();
                        page++;
                    }else {
                        CommonUtils.showToast(context,"最后一页");
                        return;
                    }
                }
                CommonUtils.showToast(context,bean.message);
            }
        }
    }

    @Override
    public void onFailure(String tag) {
        if (planTag.equals(tag) || morePlanTag.equals(tag)){
            CommonUtils.showToast(context,"请求错误");
            mainActivity.dismissProgressDialog();
        }
    }

    class PlanAdapter extends ListAdapter<MyPlanTableBean.RowsBean> {

        public PlanAdapter(List<MyPlanTableBean.RowsBean> datas) {
            super(datas);
        }

        /**
         * Reuses each row's holder through the view tag. Text is set only for non-empty fields, so
         * an empty field leaves whatever the reused view already shows.
         */
        @Override
        public View createItemView(final int position, View convertView) {
            PlanViewHolder holder = null;
            if (convertView == null){
                convertView  = View.inflate(context, R.layout.look_list_item,null);
                holder = new PlanViewHolder();
                convertView.setTag(holder);
                holder.yearLayout = (RelativeLayout)convertView.findViewById(R.id.rela_year_data);
                holder.detailsLayout = (RelativeLayout)convertView.findViewById(R.id.rela_details);
                holder.yearText = (TextView) convertView.findViewById(R.id.look_year_date);
                holder.timeText = (TextView) convertView.findViewById(R.id.look_time);
                holder.titleText = (TextView) convertView.findViewById(R.id.look_title);
                holder.describeText = (TextView) convertView.findViewById(R.id.look_describle);
            }else {
                holder = (PlanViewHolder) convertView.getTag();
            }
            final MyPlanTableBean.RowsBean row = planRows.get(position);
            if (TextUtils.isEmpty(row.type)){
                if (!TextUtils.isEmpty(row.topic)){
                    holder.titleText.setText(row.topic);
                }
                if (!TextUtils.isEmpty(row.actDesc)){
                    holder.describeText.setText(row.actDesc);
                }
                if (!TextUtils.isEmpty(row.beginTime)){
                    try {
                        // beginTime is expected to look like "<date> <time>", and array[1] is the
                        // part after the first space. Without a space the index throws, the trace
                        // is printed and the time text keeps its old value.
                        String [] array = row.beginTime.split(" ");
                        holder.timeText.setText(array[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if(!TextUtils.isEmpty(row.beginDate)){
                    holder.yearText.setText(row.beginDate);
                }
                holder.detailsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, HDDetailsActivity.class);
                        intent.putExtra("hd_details_id", row.dh);
                        intent.putExtra("already", true);
                        startActivity(intent);
                    }
                });
            }else {
                if (!TextUtils.isEmpty(row.name)){
                    holder.titleText.setText(row.name);
                }
                if (!TextUtils.isEmpty(row.des)){
                    holder.describeText.setText(row.des);
                }
                if (!TextUtils.isEmpty(row.time)){
                    try {
                        // time is split the same way, with the date part going to the header text
                        // and the part after the space going to the time text.
                        String [] array = row.time.split(" ");
                        holder.yearText.setText(array[0]);
                        holder.timeText.setText(array[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                holder.detailsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, CourseDetailsActivity.class);
                        intent.putExtra("course.detals", row.id);
                        intent.putExtra("already", true);
                        startActivity(intent);
                    }
                });
            }
            // The year header is hidden when the previous row has the same beginDate, grouping
            // rows by day.
            holder.yearLayout.setVisibility(position == 0 || !TextUtils.equals(row.beginDate,
                    planRows.get(position - 1).beginDate) ? View.VISIBLE : View.GONE);
            return convertView;
        }

    }
    /**
     * Holds the looked-up child views of one list item, stored as that item's tag so findViewById
     * runs only when an item is first inflated.
     */
    class PlanViewHolder{
        RelativeLayout yearLayout;
        RelativeLayout detailsLayout;
        TextView titleText;
        TextView describeText;
        TextView timeText;
        TextView yearText;
    }
}
