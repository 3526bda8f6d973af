/*
 * Displays one animated GIF from the shared AppState.gifs list in full screen, chosen by the
 * "position" intent extra. An AsyncTask first works out the GIF's width-to-height ratio off the
 * main thread. It takes the ratio from a stored "widthXheight" dimension string or, when that
 * string is empty, from a bitmap downloaded through Picasso. onPostExecute then sizes and centers
 * the SimpleDraweeView from that ratio and hands the URL to a Fresco controller. Once the final
 * image is set, the controller's animationListener starts playback.
 */
package com.synevan.baldiclass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.synevan.utils.ActivityHelper;
import com.synevan.utils.AppState;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;

public class GIFsViewActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private ActivityHelper activityHelper;
    private SimpleDraweeView gifView;
    private int position = 0;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_view);
        toolbar = findViewById(R.id.toolbar_gif_view);

        // From Lollipop on, the layout extends under a transparent status bar, and the toolbar is
        // given a fixed top margin of 55 pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = 55;
            toolbar.setLayoutParams(layoutParams);
        }
        activityHelper = new ActivityHelper(this);
        activityHelper.setupNavigationBar(getWindow());
        activityHelper.setupStatusBar(getWindow());
        // An empty title leaves only the up arrow on the toolbar.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Index into AppState.gifs; it falls back to 0 when the extra is absent.
        position = getIntent().getIntExtra("position", 0);
        gifView = findViewById(R.id.iv_gif_view);

        AsyncTask mAsyncTask = new AsyncTask() {

            // Shared between doInBackground and onPostExecute; it keeps its default 0 if the
            // download below throws.
            float aspectRatio;

            @Override
            protected Object doInBackground(Object[] objects) {
                // The index comes back from the String parameter; an empty dimensions string means
                // the size is unknown and the image must be fetched to measure it.
                if (AppState.gifs.get(Integer.parseInt(((String[]) objects)[0])).getDimensions().equals("")) {
                    try {
                        // Picasso's synchronous get blocks, which is why it runs in
                        // doInBackground; spaces in the URL are escaped as %20 first.
                        Bitmap bitmap = Picasso.get()
                                .load(AppState.gifs.get(Integer.parseInt(((String[]) objects)[0])).getUrl().replace(" ", "%20"))
                                .get();
                        aspectRatio = ((float) bitmap.getWidth() / (float) bitmap.getHeight());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    // Splits on an uppercase "X": "480X270" gives 480 / 270 ≈ 1.78.
                    String[] parts = AppState.gifs.get(Integer.parseInt(((String[]) objects)[0])).getDimensions().split("X");
                    aspectRatio = Float.parseFloat(parts[0]) / Float.parseFloat(parts[1]);
                }
                // Returns the index string so onPostExecute can look up the same list item.
                return ((String[]) objects)[0];
            }

            @Override
            protected void onPostExecute(Object o) {
                RelativeLayout.LayoutParams lp;
                // A ratio above 1 (landscape) fills the width; 1 or less, including a square and
                // the 0 left by a failed download, fills the height. setAspectRatio then derives
                // the other side, so 1.78 means full width and height = width / 1.78.
                if (aspectRatio > 1) {
                    lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                } else {
                    lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                }
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);

                gifView.setLayoutParams(lp);
                gifView.setAspectRatio(aspectRatio);

                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.
                        parse(AppState.gifs.get(Integer.parseInt((String) o)).getUrl().replace(" ", "%20")))
                        .build();

                // Uses the same space-escaped URL, and auto-play is enabled on the built
                // controller.
                PipelineDraweeControllerBuilder draweeController = Fresco.newDraweeControllerBuilder()
                        .setUri(imageRequest.getSourceUri())
                        .setControllerListener(animationListener);
                AbstractDraweeController mDraweeController = draweeController.setAutoPlayAnimations(true).build();
                gifView.setController(mDraweeController);
                super.onPostExecute(o);
            }
        };
        // The array itself is passed as the params, so doInBackground receives a String[]
        mAsyncTask.execute(new String[]{String.valueOf(position)});
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Initialized when the activity is constructed, before onCreate, so it exists when
     * onPostExecute attaches it; it starts the Animatable only when one is delivered.
     */
    ControllerListener<ImageInfo> animationListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo,
                                    Animatable anim) {
            if (anim != null && anim instanceof Animatable) {
                anim.start();
            }
        }
    };
}
