/*
 * Feeds a ViewPager one zoomable page per entry of images, where each entry is a request URL
 * rather than image data. instantiateItem inflates a page once per position, caches it in
 * cacheView and starts a SimpleAsyncTask. That task calls HttpHelper.request off the main thread,
 * expects a JSON reply whose code is "0000", and returns data.imageContent. onPostExecute then
 * Base64-decodes that content on the main thread, downsamples it with getZoomBitmap and hands it
 * to the page's PhotoViewAttacher. Failures surface as toasts through showMsg.
 */
package com.obravik.sign.picShow;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.util.Base64;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.obravik.sign.R;
import com.obravik.sign.httpHelper.HttpHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ViewPageAdapter extends PagerAdapter {
    private List<String> images;
    public Context context;
    private SparseArray<View> cacheView;// 缓存的view，里面的view在instantiateItem方法中初始化使用

    private Dialog loadDialog;

    private ViewGroup containerTemp;

    public ViewPageAdapter(Context context,List<String> images) {
        this.context = context;
        this.images = images;
        // The capacity is taken from the list size, so images must be non-null when the adapter is
        // built.
        cacheView = new SparseArray<>(images.size());
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page views themselves serve as the key objects that instantiateItem returns.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        if (containerTemp == null) {
            containerTemp = container;
        }
        // A hit skips inflation and the network task, and only reattaches the existing page.
        View view = cacheView.get(position);

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.pic_show_item,
                    container, false);
            view.setTag(position);
            final ImageView imageView = (ImageView) view.findViewById(R.id.image);


            PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(imageView);
            // The task keeps the attacher and the position, and reads images.get(position) later
            // on its background thread.
            SimpleAsyncTask task = new SimpleAsyncTask(photoViewAttacher,position);
            task.execute();

            cacheView.put(position, view);
        }


        // Cached views are attached again here after destroyItem has detached them.
        container.addView(view);


        return view;
    }


    private class SimpleAsyncTask extends AsyncTask<String, Integer, String> {

        private PhotoViewAttacher viewAttacher;
        private int position;
        public SimpleAsyncTask(PhotoViewAttacher viewAttacher, int position) {
            this.viewAttacher = viewAttacher;
            this.position = position;

        }


        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
                // Example reply: {"code":"0000","data":{"imageContent":"..."}}. getString("data")
                // yields the object's text, which is parsed again, so data may arrive either as a
                // nested object or as a JSON string.
                try {
                    HashMap<String, String> map = new HashMap<>();
                    String s = HttpHelper.request(images.get(position), map);
                    // This runs off the main thread, so messages go through showMsg, which posts
                    // the toast to the main looper.
                    if (s.equals("")) {
                        showMsg("服务器请求失败");
                    } else {
                        JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject.getString("code").equals("0000")) {
                            JSONObject data=new JSONObject(jsonObject.getString("data"));
                           return data.getString("imageContent");
                        } else {
                            showMsg(jsonObject.getString("message"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showMsg("打开失败");
                }
            // Every failure path falls through to an empty string, which onPostExecute treats as
            // nothing to display.
            return "";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String imageContent) {
            // An empty result means the download failed and a toast was already shown, so the page
            // is left blank.
            if(!imageContent.equals("")&&imageContent!=null) {
                try {
                // Malformed Base64 throws IllegalArgumentException, which the catch below turns
                // into the "打开失败" toast.
                byte[] photoArray=Base64.decode(imageContent,Base64.DEFAULT);



                viewAttacher.getImageView().setImageBitmap(getZoomBitmap(photoArray));
                // The attacher has to recompute its matrix for the newly set drawable, or zooming
                // would use the old bounds.
                viewAttacher.update();


                } catch (Exception e) {
                    e.printStackTrace();
                    showMsg("打开失败");
                }
            }

        }
    }





    // 可在任意线程调用，提示在主线程显示
    public void showMsg(final String msg){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context,msg,Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * This does nothing while loadDialog is null.
     */
    public void loadDialogcancel(){
        if (loadDialog!=null) {
            if (loadDialog.isShowing()) {
                loadDialog.cancel();
            }
        }
    }

    /**
     * @return 根据byte[]压缩Bitmap
     */
    public Bitmap getZoomBitmap(byte [] buf) {
        // inSampleSize 2 halves each side, and RGB_565 uses 2 bytes per pixel. A 2000x1500 image
        // therefore decodes to 1000x750 at 1.5 MB instead of 12 MB as full-size ARGB_8888.
        // decodeStream returns null for undecodable bytes.
        InputStream is = new ByteArrayInputStream(buf);

        BitmapFactory.Options opts = new BitmapFactory.Options();

        opts.inTempStorage = new byte[100 * 1024];
        opts.inPreferredConfig = Bitmap.Config.RGB_565;//设置颜色格式
        opts.inPurgeable = true;//同时设置才会有效
        opts.inSampleSize = 2;//缩放比例
        opts.inInputShareable = true;//设置为可循环利用

        return BitmapFactory.decodeStream(is,null,opts);
    }
}
