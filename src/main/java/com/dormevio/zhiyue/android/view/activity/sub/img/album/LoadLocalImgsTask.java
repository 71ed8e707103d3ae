/*
 * Loads device image paths in the background and groups them into albums by folder. The external
 * and then the internal MediaStore image tables are queried for file paths, newest first.
 * initByCur groups each table's paths by parent directory into AlbumItem entries that accumulate
 * in albumItems. The collected list is passed to Callback.handle.
 */
package com.dormevio.zhiyue.android.view.activity.sub.img.album;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class LoadLocalImgsTask extends AsyncTask<Object, String, Object> {

    /**
     * Shared by both queries, so external albums come first, followed by internal ones.
     */
    private final List<AlbumItem> albumItems = new LinkedList<AlbumItem>();

    private final Activity activity;

    private Callback callback;

    public LoadLocalImgsTask(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public interface Callback {
        void handle(List<AlbumItem> results);
    }

    /**
     * handle is called from doInBackground, so it runs on the worker thread, not the UI thread.
     * The task's result is always null.
     */
    @Override
    protected Object doInBackground(Object... params) {
        initExternal();
        initInternal();
        callback.handle(albumItems);
        return null;
    }

    private void initExternal() {

        // Only the file path column is requested, sorted by DATE_TAKEN descending.
        Cursor cur = activity
                .managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA}, "",
                        null, MediaStore.Images.Media.DATE_TAKEN + " DESC");

        initByCur(cur);
    }

    private void initInternal() {
        Cursor cur = activity
                .managedQuery(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA}, "",
                        null, MediaStore.Images.Media.DATE_TAKEN + " DESC");

        initByCur(cur);
    }

    /**
     * Grouping is per cursor, so one folder appearing in both tables yields two albums. Because
     * rows arrive newest first, each album's cover is its most recent image. The order of albums
     * follows HashMap iteration, not dates.
     */
    private void initByCur(Cursor cur) {
        if (cur == null)
            return;
        int count = cur.getCount();
        Map<String, ArrayList<String>> imgMap = new HashMap<>(16);
        // 按所在文件夹分组
        for (int i = 0; i < count; i++) {
            cur.moveToPosition(i);
            String imgSrc = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.DATA));// 文件路径
            String folderSrc = getFolderSrc(imgSrc);
            if (imgMap.containsKey(folderSrc)) {
                List<String> imgs = imgMap.get(folderSrc);
                imgs.add(imgSrc);
            } else {
                ArrayList<String> imgs = new ArrayList<>();
                imgs.add(imgSrc);
                imgMap.put(folderSrc, imgs);
            }

        }

        Iterator<String> iterator = imgMap.keySet().iterator();
        while (iterator.hasNext()) {
            AlbumItem albumItem = new AlbumItem();
            String folderSrc = iterator.next();
            albumItem.setCoverImgSrc(imgMap.get(folderSrc).get(0));
            albumItem.setName(getFolderName(folderSrc));
            albumItem.setImgList(imgMap.get(folderSrc));
            albumItems.add(albumItem);
        }
    }

    /**
     * Takes the text after the last slash, e.g. "/sdcard/DCIM/Camera" gives "Camera".
     */
    private static String getFolderName(String folderSrc) {
        return folderSrc.substring(folderSrc.lastIndexOf("/") + 1);
    }

    /**
     * Drops the file name, e.g. "/sdcard/DCIM/Camera/x.jpg" gives "/sdcard/DCIM/Camera".
     */
    private static String getFolderSrc(String imgSrc) {
        return imgSrc.substring(0, imgSrc.lastIndexOf("/"));
    }

}
