/*
 * Plays the finished video from Preview.outputPath and offers ways to share it. onCreate sets the
 * layout and action bar, then calls setupViews. setupViews sizes the player from
 * Preview.contentHeight, attaches a VideoGLSurfaceView, loads a banner when online and fills a
 * grid from loadShareTargets. That list holds up to three installed apps matched by label against
 * a fixed name list, followed by a More entry. onItemClick sends the video straight to the chosen
 * app's package, or through the system chooser for More. The video view follows the activity's
 * pause, resume and destroy calls, and a menu item opens the app's market page.
 */
package com.ralvetro.friendshipdayvideomaker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ralvetro.friendshipdayvideomaker.appinfo.AppInfo;
import com.ralvetro.friendshipdayvideomaker.util.ConnectionChecker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "ShareActivity";
    //RelativeLayouts
    private RelativeLayout playerContainer, progressLayout, shareLayout;
    //ScreenDimensions
    private int screenWidth, screenHeight;
    //TextViews
    TextView processingText;
    //progressBar
    ProgressBar progressBar;
    //ConnectionChecker
    ConnectionChecker connectionDetector;
    //Booleans
    private boolean connected;
    private boolean previewReady;
    VideoGLSurfaceView videoView;
    GridView shareGrid;
    Intent shareIntent;
    /**
     * Items shown in the share grid. After loadShareTargets runs, the last entry is the More item,
     * which onItemClick relies on.
     */
    ArrayList<AppInfo> shareTargets = new ArrayList<AppInfo>();

    private void setupViews() {
        //ScreenDimensions
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;
        //Connection
        connectionDetector = new ConnectionChecker(this);
        connected = connectionDetector.isConnectingToInternet();
        // loadBannerAd catches its own errors, so a failed banner does not stop the rest of setup.
        if (connected)
            loadBannerAd();

        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        processingText = (TextView) findViewById(R.id.processing_video_text);
        //VideoView
        videoView = new VideoGLSurfaceView(this);
        playerContainer = (RelativeLayout) findViewById(R.id.player_content_view);
        // The player height comes from Preview.contentHeight rather than from a measurement taken
        // here.
        playerContainer.getLayoutParams().height = Preview.contentHeight;
        progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
        shareLayout = (RelativeLayout) findViewById(R.id.shareLayout);
        // The share strip is a fifth of the screen height, e.g. 1920/5f = 384 px on a
        // 1920-pixel-tall display.
        shareLayout.getLayoutParams().height = (int) (screenHeight / 5f);
        // In both branches the progress views are hidden, the video view is attached, and it is
        // pointed at Preview.outputPath.
        if (previewReady) {
            processingText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            playerContainer.addView(videoView);
            progressLayout.setVisibility(View.GONE);
            try {
                // An IOException while opening the video is only logged; the view stays attached.
                videoView.setVideoPath(Preview.outputPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            processingText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            playerContainer.addView(videoView);
            progressLayout.setVisibility(View.GONE);
            try {
                videoView.setVideoPath(Preview.outputPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        //shareGrid
        loadShareTargets();
        shareGrid = (GridView) findViewById(R.id.share_grid);
        ShareAdapter shareAdapter = new ShareAdapter(getApplicationContext(), shareTargets);
        shareGrid.setAdapter(shareAdapter);
        shareGrid.setOnItemClickListener(this);
    }

    private void loadBannerAd() {
        try {
            AdView mAdView = new AdView(this);
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId(getResources().getString(R.string.banner_id));
            FrameLayout frameLayout =
                    (FrameLayout) findViewById(R.id.banner);
            frameLayout.addView(mAdView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // Back destroys the video view before finishing the activity.
        videoView.onDestroy();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Share");

        getSupportActionBar().setElevation(0);
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.final_screen_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Playback pauses before another app takes the screen.
        videoView.onPause();
        String shareBody = "https://play.google.com/store/apps/details?id=" + getPackageName();
        // The last position is the More entry, because loadShareTargets appends it after the
        // matched apps. With two matches the grid has three items and position 2 is More.
        if (position == shareTargets.size() - 1) {
            try {
                File uriFile = new File(Preview.outputPath);
                shareIntent = new Intent(Intent.ACTION_SEND);
                // FileProvider turns the file into a content URI under this authority, which must
                // match a provider declared in the manifest. A path outside its configured roots
                // throws IllegalArgumentException, which the catch logs.
                Uri photoURI = FileProvider.getUriForFile(this, "com.ralvetro.friendshipdayvideomaker.fileprovider", uriFile);

                shareIntent.setType("video/mp4");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "check out app at:https://play.google.com/store/apps/details?id=" + getPackageName());
                shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
            } catch (Exception ex) {
                ex.printStackTrace();

            }
            if (shareIntent == null) {
                return;
            }
            // The chooser title uses the More item's name.
            startActivity(Intent.createChooser(shareIntent, "share video using " + shareTargets.get(position).getAppName()));
        } else {
            try {
                File uriFile = new File(Preview.outputPath);
                shareIntent = new Intent(Intent.ACTION_SEND);
                Uri photoURI = FileProvider.getUriForFile(this, "com.ralvetro.friendshipdayvideomaker.fileprovider", uriFile);

                shareIntent.setType("video/mp4");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "check out app at:https://play.google.com/store/apps/details?id=" + getPackageName());
                shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                // A named target gets the video directly; only "More" goes through the chooser.
                shareIntent.setPackage(shareTargets.get(position).getPackName());
            } catch (Exception ex) {
                ex.printStackTrace();

            }
            if (shareIntent == null) {
                return;
            }
            startActivity(shareIntent);
        }

    }

    /**
     * Builds a video/mp4 send intent for the output file and asks the package manager which
     * activities can handle it. It keeps those whose label starts with one of the names, compared
     * in lower case. Names are tried in array order, so earlier names take the slots first. If
     * only the third and fifth names resolve, the grid shows those two plus More. Once three apps
     * are kept, each later match breaks out of the inner loop, so at most three app entries are
     * added.
     */
    private void loadShareTargets() {
        String[] names = {"WhatsApp", "Facebook", "Gmail", "Instagram", "Twitter", "Pinterest", "LinkedIn", "Skype", "Hike", "SHAREit"};
        try {
            File uriFile = new File(Preview.outputPath);
            shareIntent = new Intent(Intent.ACTION_SEND);
            Uri photoURI = FileProvider.getUriForFile(this, "com.ralvetro.friendshipdayvideomaker.fileprovider", uriFile);

            shareIntent.setType("video/mp4");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "check out app at:https://play.google.com/store/apps/details?id=" + getPackageName());
            shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        // Queries with the same video/mp4 ACTION_SEND intent, so every listed app can receive it.
        List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(shareIntent, 0);
        for (int i = 0; i < names.length; i++) {
            for (ResolveInfo info : resInfos) {
                if (info.activityInfo.loadLabel(getPackageManager()).toString().toLowerCase().startsWith(names[i].toLowerCase())) {
                    AppInfo appInfo = new AppInfo();
                    appInfo.setAppName(info.activityInfo.loadLabel(getPackageManager()).toString());
                    appInfo.setPackName(info.activityInfo.packageName);
                    appInfo.setIcon(info.activityInfo.loadIcon(getPackageManager()));
                    if (shareTargets.size() >= 3) {
                        break;
                    }
                    shareTargets.add(appInfo);
                }
            }

        }
        // More carries no package name; onItemClick uses the chooser for it instead of setPackage.
        AppInfo moreinfo = new AppInfo();
        moreinfo.setAppName("More");
        moreinfo.setIcon(getResources().getDrawable(R.drawable.ic_share_black_24dp));
        shareTargets.add(moreinfo);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The home arrow goes through onBackPressed, so the video view is destroyed before the
            // activity finishes.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_flike:
                // Uses the connectivity sampled in setupViews; when offline, a toast is shown
                // instead of opening the market page.
                if (connected) {
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(goToMarket);
                } else
                    Toast.makeText(getApplicationContext(), "Please check internet connection", Toast.LENGTH_SHORT).show();

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.onResume();
    }

    /**
     * Grid adapter over the share targets. As an inner class it reads the activity's screenWidth
     * to size icons. getView reuses recycled cells through a ViewHolder tag, so the findViewById
     * lookups happen only when a cell is first inflated.
     */
    public class ShareAdapter extends BaseAdapter {
        Context context;
        ArrayList<AppInfo> items;
        LayoutInflater inflater;

        public ShareAdapter(Context context, ArrayList<AppInfo> items) {
            this.context = context;
            this.items = items;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.share_app_item, null);
                holder = new ViewHolder();
                holder.iconView = (ImageView) convertView.findViewById(R.id.shareicon);
                // Icons are square, a seventh of the screen width: 1080/7 gives 154 px on a
                // 1080-pixel-wide screen.
                holder.iconView.getLayoutParams().height = screenWidth / 7;
                holder.iconView.getLayoutParams().width = screenWidth / 7;
                holder.nameText = (TextView) convertView.findViewById(R.id.appnametv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.iconView.setImageDrawable(items.get(position).getIcon());
            holder.nameText.setText(items.get(position).getAppName());
            return convertView;
        }

        class ViewHolder {
            ImageView iconView;
            TextView nameText;
        }
    }
}
