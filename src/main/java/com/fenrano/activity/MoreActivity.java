/*
 * Shows a paged list of other apps fetched from a server, leaving out apps already installed on
 * the device, and gives each row an install button that opens the store page. onCreate builds the
 * list with a spinner footer and, when a network is up, calls getData for the first page. The
 * scroll listener calls getData again whenever the user scrolls to the end and no request is
 * pending. Each response goes through PageResponseHandler, which appends rows to the data list
 * that AppListAdapter also reads, stores the page_no the server returned, and switches the
 * spinners and the no-network text. A page_no of "-1" stops further requests.
 */
package com.fenrano.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenrano.R;
import com.fenrano.object.Constatnt;
import com.fenrano.object.Data;
import com.fenrano.object.MoreUs;
import com.fenrano.object.ProgressWheel;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class MoreActivity extends AppCompatActivity
{
    private Toolbar toolbar;
    private TextView textview;
    private ListView listView;
    private View footer;
    /**
     * Rows from every page loaded so far. The adapter holds this same list, so appending here and
     * then calling notifyDataSetChanged is enough to show new rows.
     */
    ArrayList<Data> data = new ArrayList<Data>();
    /*progress bars*/
    private ProgressWheel footerProgressBar;
    private ProgressWheel progressbar;
    /*values needed for pagination*/
    private String count = "0";
    private String limit = "10";
    /**
     * Page to request next. It starts at 1 and is replaced by the page_no of each response; "-1"
     * means no further page is requested.
     */
    private String page_no = "1";
    /**
     * Requests are gated by mIsLoadingMore, which is set before a page request and cleared when its
     * response or failure arrives.
     */
    private boolean flag_loading = false;
    private boolean mIsLoadingMore = false;
    /**
     * Last state passed to onScrollStateChanged. It starts at 0, which is SCROLL_STATE_IDLE.
     */
    private int mCurrentScrollState;
    private AppListAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.moreus);
        isConnectingToInternet();
        toolbar = (Toolbar) findViewById(R.id.more_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        textview =(TextView) findViewById(R.id.textview);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        Typeface lightFont = Typeface.createFromAsset(getApplication().getAssets(),"fonts/montserratlight.otf");
        mTitle.setTypeface(lightFont);
        listView = (ListView) findViewById(R.id.more_listview);
        //footer initilization
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        // The footer holds the paging spinner. It stays INVISIBLE, which keeps its space in the
        // list, until a later page is requested.
        footer = inflater.inflate(R.layout.progress_layout, null);
        footerProgressBar = (ProgressWheel) footer.findViewById(R.id.pw_spinner);
        footerProgressBar.setVisibility(View.INVISIBLE);
        listView.addFooterView(footer);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        /**************initialization****************/
        progressbar= (ProgressWheel) findViewById(R.id.morepw_spinner);
        progressbar.incrementProgress(38);
        progressbar.startSpinning();
        // Without a network no request is made: the list and the central spinner are hidden and
        // only the no-network text shows.
        if (isConnectingToInternet())
        {
            listView.setVisibility(View.VISIBLE);
            textview.setVisibility(View.GONE);
            getData();// getting data from server  into listview
        } else
        {
            progressbar.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            textview.setVisibility(View.VISIBLE);
            // no internet layout
        }


        /*pagination*/
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Redraws every visible row once scrolling stops.
                if (scrollState == SCROLL_STATE_IDLE)
                {
                    view.invalidateViews();
                }

                // Recorded so that onScroll only loads more while the user is actually scrolling
                // or flinging.
                mCurrentScrollState = scrollState;

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                Log.e("lastItem1", String.valueOf(firstVisibleItem + visibleItemCount));
                Log.e("lastItem", String.valueOf(totalItemCount));
                // totalItemCount includes the footer, so the end counts as reached when the footer
                // is in view. For example, 10 rows plus the footer give 11, and a first visible
                // index of 4 with 7 visible gives 11 >= 11.
                boolean isLastItem = firstVisibleItem + visibleItemCount >= totalItemCount;

                // onScroll also runs on layout while the state is still idle, so a first page that
                // fits on screen does not by itself request the next one. A pending request blocks
                // a second one.
                if (mIsLoadingMore == false && isLastItem == true && mCurrentScrollState != SCROLL_STATE_IDLE)
                {
                    if (!page_no.equalsIgnoreCase("-1"))
                    {
                        footerProgressBar.setVisibility(View.VISIBLE);
                        footerProgressBar.startSpinning();
                        // Set before the request so that onStart keeps the central spinner hidden
                        // and further scroll events start no second request.
                        mIsLoadingMore = true;
                        getData();
                    }
                    Log.e("after25date", "after25data");
                }
            }
        });

    }

    /***************************  Method to check for Network  *******************/
    public boolean isConnectingToInternet()
    {
        // Returns true only when the active network is Wi-Fi or mobile. No active network, or any
        // other network type, gives false.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null)
        {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
            {
                return true;
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
            {
                return true;
            }
        } else
        {
            return false;

        }
        return false;
    }
    /**
     * Handles one page response. getData makes a new instance for each request, and its callbacks
     * read and write the activity's fields directly.
     */
    class PageResponseHandler extends AsyncHttpResponseHandler
    {
        private Gson gson = new Gson();

        @Override
        public void onStart()
        {
            super.onStart();
            Log.d("TAG", "onStart: "+ mIsLoadingMore);
            // The central spinner is for the first page only, when no later-page request is
            // pending; later pages use the footer spinner.
            if (!mIsLoadingMore)
                progressbar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes)
        {

            Log.d("TAG", "onSuccesscategory: " + new String(bytes));
            try
            {
                // Any exception from parsing or from the steps below, such as a missing app list
                // or page field, goes to the catch.
                MoreUs page = gson.fromJson(new String(bytes), MoreUs.class);
                // Cleared as soon as the body parses, so the next scroll to the end can request
                // again.
                mIsLoadingMore = false;
                limit = page.getLimit();
                // The server's page_no becomes the next page that getData asks for.
                page_no = page.getPage_no();
                count = String.valueOf(page.getApp_list().size());
                PackageManager pm = getPackageManager();
                // only list apps that are not installed yet
                for (int i=0; i<page.getApp_list().size();i++)
                {
                    // getApp_id is used as a package name and looked up on this device.
                    boolean isInstalled = isPackageInstalled(page.getApp_list().get(i).getApp_id(), pm);
                    if (!isInstalled)
                    {
                        data.add(page.getApp_list().get(i));
                    }
                }

                Log.d("TAG", "onSuccess: "+ data.size());
                // The adapter is set on the first page only; later pages are appended in place, so
                // the list keeps its scroll position.
                if (adapter == null)
                {
                    adapter = new AppListAdapter(getApplicationContext(), data);
                    listView.setAdapter(adapter);
                }
                adapter.notifyDataSetChanged();
                listView.setVisibility(View.VISIBLE);
                textview.setVisibility(View.GONE);
                progressbar.setVisibility(View.GONE);
                // On the last page the footer spinner is removed from view, so no spinner remains
                // below the rows.
                if (page.getPage_no().equalsIgnoreCase("-1"))
                {
                    footerProgressBar.setVisibility(View.GONE);
                }
            }catch(Exception e)
            {
                Log.d("TAG", "onSuccess: "+ e.toString());
                // An unreadable page is handled as a failed one.
                onFailure(statusCode, headers, bytes, e);

            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable)
        {
            // A failed later page keeps the rows already shown and lets the next scroll ask again.
            mIsLoadingMore = false;
            footerProgressBar.setVisibility(View.INVISIBLE);
            // With no rows loaded yet, the list is hidden and the no-network text takes its place.
            // Otherwise the rows already shown stay visible.
            listView.setVisibility(data.isEmpty() ? View.GONE : View.VISIBLE);
            progressbar.setVisibility(View.GONE);
            textview.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
            Log.d("TAG", "onFailure: ");
        }
    }
    /********************
     * Requests the current page of the app list
     ***********************/
    public void getData()
    {
        // Posts page_no as a form field to Constatnt.URL with a 60-second timeout, on a new client
        // for each call. The response goes to a fresh PageResponseHandler.
        RequestParams requestParams = new RequestParams();
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(60 * 1000);
        requestParams.put("page_no", page_no);
        httpClient.post(Constatnt.URL, requestParams, new PageResponseHandler());
    }
    /**
     * List adapter for the app rows. It reads from the list passed to its constructor.
     */
    public class AppListAdapter extends BaseAdapter
    {
        Context context;
        LayoutInflater inflator;
        ArrayList<Data> apps = new ArrayList<Data>();
        public AppListAdapter(Context context,ArrayList<Data> appList)
        {
            apps.clear();
            this.context=context;
            // Keeps a reference to the caller's list, so rows the activity appends later appear
            // after notifyDataSetChanged.
            apps = appList;
            this.inflator = LayoutInflater.from(context);}

        @Override
        public int getCount()
        {
            return apps.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent)
        {
            View myView = convertView;
            final ViewHolder holder;
            // New rows inflate the layout and cache their child views in a ViewHolder stored as
            // the tag. Recycled rows reuse the cached holder.
            if (convertView == null) {
                myView = inflator.inflate(R.layout.row_moreus, parent, false);

                holder = new ViewHolder();
                holder.logo= (ImageView) myView.findViewById(R.id.app_icon);
                holder.install= (Button) myView.findViewById(R.id.install);
                holder.txt_name= (TextView) myView.findViewById(R.id.txt_name);
                holder.txt_desc= (TextView) myView.findViewById(R.id.txt_desc);

                myView.setTag(holder);

            }else
                holder = (ViewHolder) myView.getTag();

            // Both fonts are loaded from assets on every bind, recycled rows included.
            Typeface lightFont = Typeface.createFromAsset(getApplication().getAssets(),"fonts/montserratlight.otf");
            holder.txt_desc.setTypeface(lightFont);
            Typeface regularFont = Typeface.createFromAsset(getApplication().getAssets(),"fonts/montserratregular.otf");
            holder.txt_name.setTypeface(regularFont);
            holder.install.setTypeface(regularFont);

            try {
                // Picasso shows the placeholder until the logo URL loads. Any exception from the
                // load call is printed and the row is still bound.
                Picasso.with(context).load(apps.get(position).getApp_logo()).placeholder(R.drawable.nav_back).into(holder.logo);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The listener is replaced on each bind, so a recycled row's button acts on the app at
            // its current position.
            holder.install.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {

                    String appPackageName = apps.get(position).getApp_id();

                    try {

                        // Opens the store app through the market scheme. When no app handles that
                        // scheme, ActivityNotFoundException leads to the web store page for the
                        // same package.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));

                    }

                    catch (ActivityNotFoundException e) {

                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));

                    }

                }
            });

            holder.txt_name.setText(apps.get(position).getApp_name());
            holder.txt_desc.setText(apps.get(position).getApp_desc());
            return myView;
        }

        private class ViewHolder {
            ImageView logo;
            Button install;
            TextView txt_name,txt_desc;
        }
    }
    /**
     * Returns true unless the package manager throws NameNotFoundException for appId.
     */
    private boolean isPackageInstalled(String appId, PackageManager packageManager)
    {
        boolean found = true;
        try
        {
            packageManager.getPackageInfo(appId, PackageManager.GET_ACTIVITIES);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            found = false;
        }

        return found;
    }

}
