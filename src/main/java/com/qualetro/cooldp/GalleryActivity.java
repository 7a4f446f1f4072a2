package com.qualetro.cooldp;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.qualetro.lib.util.ToastUtils;
import com.qualetro.cooldp.adapter.ImageAdapter;
import com.qualetro.cooldp.util.CommonUtils;
import com.qualetro.cooldp.util.PicRepository;
import com.qualetro.cooldp.dialog.CopyrightDialog;
import com.qualetro.cooldp.model.PicInfo;
import com.pluscubed.recyclerfastscroll.RecyclerFastScroller;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends AppCompatActivity {
    /**
     * Shared by the menu handler and every LoadGalleryTask: applyFilter empties it, and
     * showGallery refills it.
     */
    private ImageAdapter picAdapter = null;

    private PicRepository picRepository = null;

    /**
     * Taken from the link's "dir" query value. When it is non-null, the filter menu is hidden.
     */
    private String dirPath = null;
    // 0: 动图，1: 非动图，2: 全部
    private int filterType = 2;

    /**
     * True only when the link carries back=1, which turns on the up arrow in initViews.
     */
    private boolean fromBackLink = false;

    /**
     * 使用过滤器展示图片
     */
    private void applyFilter(MenuItem item) {
        // Selecting the filter that is already checked does nothing, so the same list is not
        // reloaded.
        if (item.isChecked()) {
            return;
        }
        item.setChecked(true);

        // Clears the old pictures at once, so they do not stay visible while the new load runs.
        picAdapter.updateItems(new ArrayList<PicInfo>());

        switch (item.getItemId()) {
            case R.id.menu_filter_anim:
                new LoadGalleryTask(0, dirPath).execute();
                break;
            case R.id.menu_filter_not_anim:
                new LoadGalleryTask(1, dirPath).execute();
                break;
            case R.id.menu_filter_all:
                new LoadGalleryTask(2, null).execute();
                break;
            default:
                break;
        }
    }

    /**
     * 加载图片列表
     */
    private class LoadGalleryTask extends AsyncTask<String, Void, List<PicInfo>> {
        private int filter = 0;
        private String dir;

        LoadGalleryTask(int filter, String dir) {
            this.filter = filter;
            this.dir = dir;
        }

        @Override
        protected List<PicInfo> doInBackground(String... params) {
            return loadPics(params);
        }

        @Override
        protected void onPostExecute(List<PicInfo> picInfoList) {
            showGallery(picInfoList);
        }

        protected List<PicInfo> loadPics(String[] args) {
            // 2 loads every picture of the folder. Otherwise getFiltered receives true for 0 and
            // false for 1, and any other value would also pass true.
            return picRepository.getFiltered(dir != null ? new File(dir) : null,
                    filter == 2 ? null : filter != 1);
        }

        /**
         * Runs on the main thread. On a null or empty list it only shows a toast, so the grid
         * stays as it was, which is empty after applyFilter or on first load.
         */
        protected void showGallery(List<PicInfo> picInfoList) {
            super.onPostExecute(picInfoList);

            if (picInfoList == null || picInfoList.size() == 0) {
                ToastUtils.show(GalleryActivity.this, R.string.toast_empty_gallery);
                return;
            }

            picAdapter.updateItems(picInfoList);
        }
    }

    /**
     * 初始化 Views
     */
    private void initViews() {
        picRepository = new PicRepository(this);

        if (fromBackLink) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

        // Starts empty. The first LoadGalleryTask, started from onCreate, fills it.
        picAdapter = new ImageAdapter(this, new ArrayList<PicInfo>());
        picAdapter.setOnItemClickListener(new ImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PicInfo picInfo, int position) {
                CopyrightDialog copyrightDialog = CopyrightDialog.newInstance(picInfo, true, true);
                copyrightDialog.show(getSupportFragmentManager(), "copyrightDialog");
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // One dp on every side of each item, so neighbouring pictures end up two dp apart.
                int margin = CommonUtils.dpToPx(GalleryActivity.this, 1.0F);
                outRect.left = margin;
                outRect.top = margin;
                outRect.right = margin;
                outRect.bottom = margin;
            }
        });

        // The column count is read once here. It is 2 in portrait and 3 for any other orientation.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(getSpanCount(),
                StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(picAdapter);

        RecyclerFastScroller fastScroller = (RecyclerFastScroller) findViewById(R.id.fast_scroller);
        fastScroller.attachRecyclerView(recyclerView);
    }

    private int getSpanCount() {
        return getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT ? 2 : 3;
    }

    /**
     * Only a "cooldp" scheme with the path "/gallery" is used. For example, ?filter=1&back=1 sets
     * filterType to 1 and fromBackLink to true and leaves dirPath null. A filter such as "3" or
     * "x" keeps the default 2 and never reaches parseInt.
     */
    private void parseIntent() {
        Uri uri = getIntent().getData();
        if (uri != null) {
            String scheme = uri.getScheme();
            String path = uri.getPath();//scheme://server/path?query

            if ("cooldp".equals(scheme) && "/gallery".equals(path)) {
                dirPath = uri.getQueryParameter("dir"); //?dir=/dir/path
                String filter = uri.getQueryParameter("filter");
                if ("0".equals(filter) ||
                        "1".equals(filter) ||
                        "2".equals(filter)) {
                    filterType = Integer.parseInt(filter);
                }

                fromBackLink = "1".equals(uri.getQueryParameter("back"));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gallery);

        // parseIntent fills dirPath, filterType and fromBackLink before initViews and the first
        // load read them.
        parseIntent();
        initViews();

        new LoadGalleryTask(filterType, dirPath).execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_gallery, menu);
        if (dirPath != null) {//gallery 配置了 dir 参数的话将不显示过滤菜单
            // Returns before the submenu is touched, so no filter item gets checked in this case.
            menu.getItem(0).setVisible(false);
            return true;
        }

        SubMenu subMenu = menu.getItem(0).getSubMenu();//在 xml 文件中预先定义好的菜单

        // Submenu positions 0, 1 and 2 must follow the order of filter values 0, 1 and 2.
        switch (filterType) {//需要根据 filterType 来选中对应的菜单项
            case 0:
                subMenu.getItem(0).setChecked(true);
                break;
            case 1:
                subMenu.getItem(1).setChecked(true);
                break;
            case 2:
                subMenu.getItem(2).setChecked(true);
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // All three filter items share applyFilter. The up arrow finishes the activity.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_filter_anim:
            case R.id.menu_filter_not_anim:
            case R.id.menu_filter_all:
                applyFilter(item);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
