package com.obvitro.ui.decorator;

import android.content.SharedPreferences;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.bus.OnRefreshEvent;
import com.cybetor.obvitro.plus.storage.NewsStorage;
import com.cybetor.obvitro.plus.tasks.MarkNewsUnreadTask;
import com.cybetor.obvitro.plus.utils.Log;
import com.obvitro.mjolnir.ListStorageRequestExecutor;
import com.obvitro.mjolnir.PathDeclutter;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.News;
import com.obvitro.storage.Storage;
import com.obvitro.zeppelin.RequestManager;
import com.squareup.otto.Subscribe;

import mortar.MortarScope;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDecorator extends BindableDeco {

    private static final String PREF = "NewsFragment.pref";
    private static final String KEY_LAST_UPDATE = "NewsFragment.key.lastUpdated";
    private static final String KEY_UNREAD = "NewsFragment.key.unread";
    private static final String KEY_UNREAD_TASKS = "NewsFragment.key.unreadTasks";
    private static final String KEY_TASKS_READ_TIME = "NewsFragment.key.readTime";

    private static final long THRESHOLD = 1000 * 60 * 30; // 30min
    boolean isVisible;

    @BindView(R.id.recycler) RecyclerView recycler;

    @Override protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);
        if( _getNewsUnreadCount() > 0 ) {
            reloadNews(true);
        }
    }

    @Subscribe
    public void onRefreshEvent(OnRefreshEvent event) {
        if( recycler != event.recyclerView )
            return;

        if( recycler == null ) {
            return;
        }

        // mark news as read
        markAsRead();
    }

    @Subscribe
    public void onTrackPageSelected(ViewPagerDecorator.OnTrackPageChange event) {

        final boolean isNews;
        if( event.pageName != null ) {
            isNews = event.pageName.startsWith("news");
        } else {
            isNews = false;
        }

        // user scrolled away from news page, mark news as read;
        if( isVisible && !isNews ) {
            markAsRead();
        }
        // user scrolled to news page, update notification count;
        else if( !isVisible && isNews ) {
            setNewsUnreadCount(0);
        }

        isVisible = isNews;
    }

    private void markAsRead() {
        Storage<News>.List list = NewsStorage.getNews().transaction().transaction();
        String toMark = null;
        for( News news : list ) {
            if( toMark == null ) toMark = news.id;
            news.seen = true;
        }

        list.commit();
        list.save();
        if( toMark != null )
            (new MarkNewsUnreadTask(toMark)).start();

        setNewsUnreadCount(0);
        markTasksReadTime();

        try { recycler.getAdapter().notifyDataSetChanged(); }
        catch (Throwable t) { }
    }

    public static void reloadNews(boolean force) {
        if( shouldUpdate() || force ) {

            RequestManager requestManager = new RequestManager();
            RequestBuilder request = ObviTro.news().declutter(new NewsPathDeclutter());
            ListStorageRequestExecutor executor = request
                    .with(App.the().account())
                    .metaTag(request.toUrl())
                    .storeList(News.class)
                    .in(NewsStorage.getInstance());

            // put the news request at the front of the queue
            requestManager.forceName("news");
            requestManager.setDefaultTag("requestFront_" + request.toUrl());
            requestManager.manage(executor, App.queue, 0);
            requestManager.enqueueFront(App.queue, ListStorageRequestExecutor.forceFrontFetch());
        }
    }

    private static boolean shouldUpdate() {
        long lastUpdate = getPrefs().getLong(KEY_LAST_UPDATE, 0);
        return lastUpdate + THRESHOLD < System.currentTimeMillis();
    }

    private static void setNewsUnreadCountUpdateTime( int count ) {
        getPrefs().edit().putInt(KEY_UNREAD,count).putLong(KEY_LAST_UPDATE, System.currentTimeMillis()).apply();
    }

    public static void setNewsUnreadCount( int count ) {
        getPrefs().edit().putInt(KEY_UNREAD,count).apply();
    }

    public static void setTasksUnreadCount( int count ) {
        getPrefs().edit().putInt(KEY_UNREAD_TASKS, count).apply();
    }

    public static void markTasksReadTime() {
        getPrefs().edit().putLong(KEY_TASKS_READ_TIME, System.currentTimeMillis()).apply();
        setTasksUnreadCount(0);
    }

    public static long getTasksReadTime() {
        return getPrefs().getLong(KEY_TASKS_READ_TIME, 0);
    }

    public static int _getNewsUnreadCount() {
        return getPrefs().getInt(KEY_UNREAD, 0);
    }

    public static int _getTasksUnreadCount() {
        return getPrefs().getInt(KEY_UNREAD_TASKS, 0);
    }

    public static int getNewsAndTasksUnreadCount() {
        return _getNewsUnreadCount() + _getTasksUnreadCount();
    }

    public static class NewsPathDeclutter extends PathDeclutter {
        private static final long serialVersionUID = 3618349576811997198L;

        @Override
        public JSONArray jsonArray(JSONObject json) {
            try {
                JSONObject newsJson = json.getJSONObject("news");
                setNewsUnreadCountUpdateTime(newsJson.optInt("unseen",0));
                return newsJson.getJSONArray("items");
            } catch (JSONException e) {
                Log.e(this, "JsonException", e);
                return null;
            }
        }
    }

    public static SharedPreferences getPrefs() {
        return App.the().getSharedPreferences(PREF, 0);
    }
}
