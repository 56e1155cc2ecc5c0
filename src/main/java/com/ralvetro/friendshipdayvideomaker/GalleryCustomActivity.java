/*
 * Lets the user pick photos from the device's image store for a slideshow. One second after
 * creation, it queries MediaStore for every image and groups the images by parent directory into a
 * folder list, each folder with a thumbnail. The images of the chosen folder appear in a
 * three-column grid. Tapping a grid cell appends that photo's path and a downsampled bitmap to the
 * static lists on Frames and shows the bitmap in a horizontal strip, where a tap removes it again.
 * The parallel folder lists, selectedFolderIndex and selectedCount are shared across the adapters,
 * which depend on all of these staying index-aligned.
 */
package com.ralvetro.friendshipdayvideomaker;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.ralvetro.friendshipdayvideomaker.source.FolderInfo;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class GalleryCustomActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Three lists on screen: the folder column, the photo grid of the chosen folder, and the
     * horizontal strip of chosen photos.
     */
    private RecyclerView childRecyclerView, folderRecyclerView,selectedRecyclerView;
    private SelectedImageAdapter selectedAdapter;
    private ImageLoader imageLoader;
    int screenWidth,screenHeight;
    /**
     * One DATA path per image row in MediaStore, in cursor order.
     */
    private ArrayList<String> allPhotoPaths = new ArrayList();
    /**
     * Parent directory of each image, de-duplicated in loadPhotos; the position of a folder row
     * indexes this list.
     */
    private ArrayList<String> folderDirs = new ArrayList();
    /**
     * Last path segment of each folder, used as the folder label; index-aligned with folderDirs
     * and folderThumbnailPaths.
     */
    private ArrayList<String> folderNames = new ArrayList();
    private ArrayList<String> folderThumbnailPaths = new ArrayList();
    /**
     * Paths of the images directly inside the folder whose grid is showing.
     */
    private ArrayList<String> childPhotoPaths = new ArrayList();
    ArrayList<FolderInfo> folderList = new ArrayList<>();
    ChildImageAdapter childAdapter;
    /**
     * Static, so it outlives this activity instance; onCreate resets it to 0 before any folder is
     * shown.
     */
    public static int selectedFolderIndex =0;
    AVLoadingIndicatorView loadingIndicator;
    RelativeLayout selectImageLayout,selectCountLayout,clearAllLayout;
    TextView selectCountLabel;
    /**
     * Count of chosen photos shown in the label; the grid tap raises it, and a strip tap or Clear
     * All lowers it, alongside the Frames lists.
     */
    int selectedCount=0;
    FolderAdapter folderAdapter;
    Menu optionsMenu;
    MenuItem doneItem;

    // Picks the largest power-of-two sample size that keeps both sides at or above the requested size
    int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Example for a 4000x3000 photo with a 360x360 request: halves are 2000 and 1500, the
            // sample goes 1, 2, 4, then 8, and stops because 1500/8 = 187 < 360. The decode
            // comes out 500x375.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Runs on the UI thread from the delayed task in onCreate. It fills allPhotoPaths, then
     * folderDirs, then the name and thumbnail lists, then folderList. It ends by hiding the
     * spinner and showing the selection strip.
     */
    public void loadPhotos() {

        // A null projection returns every column; only DATA, the file path, is read below.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                    allPhotoPaths.add(path);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        for (int i = 0; i < allPhotoPaths.size(); i++) {
            File file = new File(allPhotoPaths.get(i));
            // Keeps only the directory, so each image contributes its folder once per image before
            // de-duplication.
            file = file.getParentFile();
            folderDirs.add(file.toString());
        }

        // LinkedHashSet drops repeats but keeps first-seen order, e.g. /a/1.jpg, /b/2.jpg,
        // /a/3.jpg give folders /a then /b.
        Set<String> set = new LinkedHashSet<String>();
        set.addAll(folderDirs);
        folderDirs = new ArrayList<>();
        folderDirs.addAll(set);

        for (int i = 0; i < folderDirs.size(); i++) {

            File file = new File(folderDirs.get(i));
            // The match is on the folder's full path: its own files, not those of its subdirectories
            // or of other directories with the same name.
            Cursor pcursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED},
                    MediaStore.Images.Media.DATA + " like ? and " + MediaStore.Images.Media.DATA + " not like ? ", new String[]{file.getPath() + "/%", file.getPath() + "/%/%"}, null);

            if (pcursor != null) {

                // Each folder holds at least the photo it came from, so none is skipped and
                // folderNames and folderThumbnailPaths stay index-aligned with folderDirs.
                if (pcursor.moveToFirst()) {
                    // No sort order is given, so the thumbnail is whichever row the provider
                    // returns first for that folder.
                    String tPath = pcursor.getString(pcursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                    // Only the short name is kept for display; the full directory stays in
                    // folderDirs.
                    folderNames.add(file.getName());
                    folderThumbnailPaths.add(tPath);

                }
                pcursor.close();
            }

        }

        // The folderList index equals the folderNames index. FolderAdapter positions are later
        // used to index folderDirs directly, so all three must keep the same order.
        for (int i = 0; i < folderThumbnailPaths.size(); i++) {
            FolderInfo folderInfo = new FolderInfo();
            // The value passed to setFolderPath is the short folder name, which FolderAdapter
            // shows as the row label.
            folderInfo.setFolderPath(folderNames.get(i));
            folderInfo.setThumbnailPath(folderThumbnailPaths.get(i));
            folderList.add(folderInfo);
        }

        // Runs whether or not any folder was found, so the spinner never stays up after loading.
        loadingIndicator.smoothToHide();
        selectImageLayout.setVisibility(View.VISIBLE);

    }

    @Override
    public void onBackPressed() {

        // The lists are emptied before being replaced, so any holder of the old list objects, such
        // as a strip adapter, also sees them empty.
        Frames.selectedPaths.clear();

        Frames.selectedBitmaps.clear();

        Frames.selectedPaths = new ArrayList<>();
        Frames.selectedBitmaps = new ArrayList<>();
        // Resets the local lists as well before the activity finishes.
        allPhotoPaths = new ArrayList();
        folderDirs = new ArrayList();
        folderNames = new ArrayList();
        folderThumbnailPaths = new ArrayList();
        childPhotoPaths = new ArrayList();
        folderList = new ArrayList<>();

        finish();
    }

    @Override
    public void onClick(View view) {

       // clearAllLayout is the only view registered with this listener.
       if(view==clearAllLayout){

           // Clears in place rather than reassigning, because selectedAdapter holds the same
           // Frames.selectedBitmaps object and must see it empty after the notify. selectedAdapter
           // exists here because Clear All only becomes visible after a grid tap, and that tap
           // creates the adapter.
           selectedCount=0;
           Frames.selectedPaths.clear();
           Frames.selectedBitmaps.clear();
           selectCountLabel.setText(selectedCount+" photos selected");
           selectedAdapter.notifyDataSetChanged();
           clearAllLayout.setVisibility(View.GONE);
       }

    }


    /**
     * Shows the chosen bitmaps in the horizontal strip. It is built over Frames.selectedBitmaps
     * itself, so appends and removals made elsewhere show up after a notify.
     */
    public class SelectedImageAdapter extends RecyclerView.Adapter<SelectedImageAdapter.SelectedViewHolder> {

        ArrayList<Bitmap> bitmaps;
        Context context;
        public  class SelectedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            ImageView image;
            CardView contentCard;
            RelativeLayout closeLayout;
            ImageView closeImage;

            public SelectedViewHolder(View itemView) {
                super(itemView);
                closeLayout=(RelativeLayout)itemView.findViewById(R.id.close_lay);
                // Cards are a quarter of the screen width square, e.g. 270x270 px on a 1080 px
                // wide screen.
                closeLayout.getLayoutParams().width=screenWidth/4;
                closeImage=(ImageView)itemView.findViewById(R.id.close_img);
                contentCard=(CardView)itemView.findViewById(R.id.content_card);
                contentCard.getLayoutParams().width=screenWidth/4;
                contentCard.getLayoutParams().height=screenWidth/4;
                image=(ImageView)itemView.findViewById(R.id.image);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {

                // Removes the tapped photo: it lowers the count, and hides Clear All once the
                // count reaches 0.
                selectedCount=selectedCount-1;
                if(selectedCount==0){
                    clearAllLayout.setVisibility(View.GONE);
                }

                selectCountLabel.setText(selectedCount+" photos selected");

                // Path and bitmap are removed at the same index because the grid tap appends them
                // together, which keeps the two lists aligned.
                Frames.selectedPaths.remove(getPosition());

                Frames.selectedBitmaps.remove(getPosition());

                selectedAdapter.notifyDataSetChanged();
                // After a removal that is not the first item, it scrolls back toward the previous
                // item so the strip does not jump to its start.
                if(Frames.selectedBitmaps.size()>0&&getPosition()>0){
                    selectedRecyclerView.smoothScrollToPosition(getPosition()-1);
                }


            }
        }

        public SelectedImageAdapter(ArrayList<Bitmap> bitmaps, Context context) {
            this.bitmaps= bitmaps;
            this.context = context;

        }

        @Override
        public int getItemCount() {
            return bitmaps.size();
        }

        @Override
        public void onBindViewHolder(SelectedViewHolder holder, int position) {

            holder.image.setImageBitmap(bitmaps.get(position));
        }

        @Override
        public SelectedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.select_list_row, parent, false);
            return new SelectedViewHolder(view);

        }


    }

    /**
     * Shows the images of one folder in the grid and adds a tapped image to the selection.
     */
    public class ChildImageAdapter extends RecyclerView.Adapter<ChildImageAdapter.ChildImageViewHolder> {

        Context context;
        ArrayList<String> paths;
        ImageLoader imageLoader;

        public class ChildImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            ImageView image;
            CardView contentCard;

            public ChildImageViewHolder(View itemView) {
                super(itemView);
                contentCard=(CardView)itemView.findViewById(R.id.content_card);
                // On a 1080 px wide screen, each card is 360 px wide and 270 + 108 = 378 px tall.
                contentCard.getLayoutParams().width=screenWidth/3;
                contentCard.getLayoutParams().height=screenWidth/4+screenWidth/10;
                image=(ImageView)itemView.findViewById(R.id.image);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {

                // The path is not checked against the current selection, so tapping the same photo
                // twice adds it twice and counts it twice.
                selectedCount=selectedCount+1;
                clearAllLayout.setVisibility(View.VISIBLE);
                selectCountLabel.setText(selectedCount+" photos selected");
                Frames.selectedPaths.add(paths.get(getPosition()));

                // The first decode only reads the image size into outWidth and outHeight. The
                // second decodes at the sample size chosen for a square of a third of the screen,
                // e.g. 360x360 on a 1080 px wide screen.
                BitmapFactory.Options options;
                options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(paths.get(getPosition()), options);
                options.inSampleSize = calculateInSampleSize(options, screenWidth / 3, screenWidth / 3);
                options.inJustDecodeBounds = false;
                Bitmap sbitmap = BitmapFactory.decodeFile(paths.get(getPosition()), options);
                Frames.selectedBitmaps.add(sbitmap);

                // Each tap builds a new adapter and layout manager over the same shared bitmap
                // list, then scrolls to the last item so the newest pick is visible.
                selectedAdapter = new SelectedImageAdapter(Frames.selectedBitmaps,getApplicationContext());
                LinearLayoutManager layoutManager
                        = new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.HORIZONTAL,false);
                selectedRecyclerView.setLayoutManager(layoutManager);
                selectedRecyclerView.setItemAnimator(new DefaultItemAnimator());
                selectedRecyclerView.setAdapter(selectedAdapter);

                selectedAdapter.notifyDataSetChanged();

                selectedRecyclerView.scrollToPosition(selectedRecyclerView.getAdapter().getItemCount() - 1);

            }
        }

        public ChildImageAdapter(Context context, ArrayList<String> paths, ImageLoader imageLoader) {
            this.paths = paths;
            this.context = context;
            this.imageLoader = imageLoader;


        }

        @Override
        public int getItemCount() {
            return paths.size();
        }

        @Override
        public void onBindViewHolder(ChildImageViewHolder holder, int position) {

            // CENTER_CROP fills the fixed-size card without distortion, trimming the image edges.
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);

            try {

                // The image loader decodes the local file asynchronously and shows the appicon
                // placeholder while loading or on failure. The listeners do nothing, so no
                // per-cell state changes on completion.
                imageLoader.displayImage("file:///" + paths.get(position), holder.image, null,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }
                        }, new ImageLoadingProgressListener() {
                            @Override
                            public void onProgressUpdate(String imageUri, View view, int current, int total) {

                            }
                        });
            } catch (Exception e) {

            }

        }

        @Override
        public ChildImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sub_list_row, parent, false);
            return new ChildImageViewHolder(view);

        }

    }

    /**
     * Lists the folders, each with a thumbnail and its short name, and highlights the chosen one.
     * A tap on a row rebuilds the photo grid for that folder.
     */
    public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {

        Context context;
        ArrayList<FolderInfo> folders;
        ImageLoader imageLoader;


        public class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public TextView folderLabel;
            ImageView image;
            CardView contentCard;
            RelativeLayout titleLayout;

            public FolderViewHolder(View itemView) {
                super(itemView);
                contentCard=(CardView)itemView.findViewById(R.id.content_card);
                contentCard.getLayoutParams().width=screenWidth/3;
                contentCard.getLayoutParams().height=screenWidth/4+screenWidth/10;
                titleLayout=(RelativeLayout)itemView.findViewById(R.id.title_lay);
                // The title strip is a tenth of the screen width tall, e.g. 108 px on a 1080 px
                // wide screen.
                titleLayout.getLayoutParams().height=screenWidth/10;
                folderLabel = (TextView) itemView.findViewById(R.id.label);
                image = (ImageView) itemView.findViewById(R.id.image);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {

                // The full list is refreshed so the old row loses its highlight and the tapped row
                // gains it.
                selectedFolderIndex = getPosition();
                folderAdapter.notifyDataSetChanged();
                // A new list is made rather than clearing the old one, because the previous grid
                // adapter still holds the old list until it is replaced below.
                childPhotoPaths = new ArrayList();
                // folderDirs is index-aligned with the folder rows and holds full directories.
                File file = new File(folderDirs.get(selectedFolderIndex));
                // Uses the same direct-children match as loadPhotos, so the grid holds what the
                // folder thumbnail was drawn from.
                Cursor pcursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{ MediaStore.Images.Media.DATA,MediaStore.Images.Media.DATE_ADDED},
                        MediaStore.Images.Media.DATA + " like ? and " + MediaStore.Images.Media.DATA + " not like ? ", new String[]{file.getPath() + "/%", file.getPath() + "/%/%"}, null);
                if (pcursor != null) {
                    if (pcursor.moveToFirst()) {
                        do {
                            String path = pcursor.getString(pcursor.getColumnIndex(MediaStore.MediaColumns.DATA));

                            childPhotoPaths.add(path);

                        } while (pcursor.moveToNext());
                    }
                    pcursor.close();
                }
                // Drops any repeated path while keeping the cursor order.
                Set<String> set = new LinkedHashSet<String>();
                set.addAll(childPhotoPaths);
                childPhotoPaths = new ArrayList<>();
                childPhotoPaths.addAll(set);

                childAdapter = new ChildImageAdapter(getApplicationContext(), childPhotoPaths,imageLoader);
                GridLayoutManager childLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
                childRecyclerView.setLayoutManager(childLayoutManager);
                childRecyclerView.setItemAnimator(new DefaultItemAnimator());
                childRecyclerView.setAdapter(childAdapter);
                childAdapter.notifyDataSetChanged();
            }
        }

        public FolderAdapter(Context context, ArrayList<FolderInfo> folders, ImageLoader imageLoader) {
            this.folders = folders;
            this.context = context;
            this.imageLoader = imageLoader;

        }

        @Override
        public int getItemCount() {
            return folders.size();
        }

        @Override
        public void onBindViewHolder(FolderViewHolder holder, int position) {

            // Compares against the static index, so the highlight follows the last tapped folder
            // or the first folder after creation.
            if(position==selectedFolderIndex){

                holder.titleLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

            }else{
                holder.titleLayout.setBackgroundColor(getResources().getColor(R.color.grey));

            }

            holder.folderLabel.setText(folders.get(position).getFolderPath());

            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // The thumbnail path is the first image found for the folder in loadPhotos.
            imageLoader.displayImage("file:///" + folders.get(position).getThumbnailPath(), holder.image, null,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    }, new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri, View view, int current, int total) {

                        }
                    });

        }

        @Override
        public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_row, parent, false);
            return new FolderViewHolder(view);

        }

    }

    /**
     * Sets up the image loader and screen-sized layouts, shows the spinner, and posts the folder
     * loading for one second later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_custom_activity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Photos");
        getSupportActionBar().setElevation(0);

        // Every creation starts from empty lists, so nothing from an earlier instance carries into
        // the folder or grid data.
        allPhotoPaths = new ArrayList();
        folderDirs = new ArrayList();
        folderNames = new ArrayList();
        folderThumbnailPaths = new ArrayList();
        childPhotoPaths = new ArrayList();
        folderList = new ArrayList<>();
        // Selection starts empty and on the first folder on every creation of this screen.
        Frames.selectedPaths = new ArrayList<>();
        Frames.selectedBitmaps = new ArrayList<>();
        selectedFolderIndex = 0;

        imageLoader = ImageLoader.getInstance();
        // The appicon drawable stands in for empty URIs, failures and loads in progress. These
        // display options switch off memory and disk caching per image.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.appicon)
                .showImageOnFail(R.drawable.appicon)
                .showImageOnLoading(R.drawable.appicon)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .build();

        // Both cache sizes are 50 * 1024 * 1024 = 52,428,800 bytes, and up to five loads run at
        // once.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(options)
                .memoryCacheSize(50 * 1024 * 1024)
                .diskCacheSize(50 * 1024 * 1024)
                .threadPoolSize(5)
                .writeDebugLogs()
                .build();

        imageLoader.init(config);

        // Screen size in pixels drives every card and strip size set in this class.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;


        loadingIndicator = (AVLoadingIndicatorView)findViewById(R.id.avi_initial_loading);
        loadingIndicator.smoothToShow();

        selectImageLayout=(RelativeLayout)findViewById(R.id.select_img_lay);
        selectImageLayout.getLayoutParams().width=screenWidth;
        // The selection strip takes a quarter of the screen height, e.g. 480 px on a 1920 px tall
        // screen; it stays hidden until loadPhotos finishes.
        selectImageLayout.getLayoutParams().height=screenHeight/4;
        selectImageLayout.setVisibility(View.GONE);

        selectCountLayout=(RelativeLayout)findViewById(R.id.select_count_lay);
        selectCountLayout.getLayoutParams().width=screenWidth;
        // A sixteenth of the height, e.g. 120 px on a 1920 px tall screen.
        selectCountLayout.getLayoutParams().height=screenHeight/16;

        selectCountLabel=(TextView) findViewById(R.id.select_count_label);
        selectCountLabel.setText(selectedCount+" photos selected");
        clearAllLayout=(RelativeLayout)findViewById(R.id.clearall_lay);
        clearAllLayout.getLayoutParams().width=screenWidth/4;
        // Clear All is a quarter of the width by a 22nd of the height, e.g. 270x87 px on
        // 1080x1920. It stays hidden until a photo is chosen.
        clearAllLayout.getLayoutParams().height=screenHeight/22;
        clearAllLayout.setOnClickListener(this);
        clearAllLayout.setVisibility(View.GONE);

        folderRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        childRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_child);

        selectedRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_select);


        // Builds the folder list and shows the photos of the selected folder after a delay
        Handler handler = new Handler();
        // The Handler is made on the UI thread, so loadPhotos and the adapter setup run on that
        // thread while the spinner shows.
        handler.postDelayed(new Runnable() {
            public void run() {

                loadPhotos();

                // With no folders found, neither list gets an adapter and the screen shows only
                // the empty strip.
                if (folderNames.size() > 0) {

                    folderAdapter = new FolderAdapter(getApplicationContext(), folderList, imageLoader);

                    LinearLayoutManager layoutManager
                            = new LinearLayoutManager(getApplicationContext());
                    folderRecyclerView.setLayoutManager(layoutManager);
                    folderRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    folderRecyclerView.setAdapter(folderAdapter);

                    childPhotoPaths = new ArrayList();
                    // selectedFolderIndex is reset in onCreate, so the first folder shows until one
                    // is tapped.
                    File file = new File(folderDirs.get(selectedFolderIndex));
                    // Same direct-children query used for folder taps, here for folderDirs entry
                    // 0.
                    Cursor pcursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{ MediaStore.Images.Media.DATA,MediaStore.Images.Media.DATE_ADDED},
                            MediaStore.Images.Media.DATA + " like ? and " + MediaStore.Images.Media.DATA + " not like ? ", new String[]{file.getPath() + "/%", file.getPath() + "/%/%"}, null);
                    if (pcursor != null) {
                        if (pcursor.moveToFirst()) {
                            do {
                                String fileName = pcursor.getString(pcursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                                childPhotoPaths.add(fileName);

                            } while (pcursor.moveToNext());
                        }
                        pcursor.close();
                    }



                    Set<String> set = new LinkedHashSet<String>();
                    set.addAll(childPhotoPaths);
                    childPhotoPaths = new ArrayList<>();
                    childPhotoPaths.addAll(set);

                    // The grid starts with the first folder's images; a folder tap later replaces
                    // this adapter.
                    childAdapter = new ChildImageAdapter(getApplicationContext(), childPhotoPaths, imageLoader);
                    GridLayoutManager childLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
                    childRecyclerView.setLayoutManager(childLayoutManager);
                    childRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    childRecyclerView.setAdapter(childAdapter);

                }

            }
        }, 1000);

    }

    /**
     * Keeps the menu and its done item for later lookups.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.done_menu, menu);
        optionsMenu=menu;
        doneItem=optionsMenu.findItem(R.id.done);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Done needs at least two photos by the selectedCount tally; otherwise only a toast shows.
        if(item.getItemId()==R.id.done){

            if(selectedCount>=2){
                startActivity(new Intent(getApplicationContext(),Preview.class));
            }else{
                Toast.makeText(getApplicationContext(),"select atleast 2 photos create slideshow",Toast.LENGTH_SHORT).show();
            }


            return true;
        }else if(item.getItemId()==android.R.id.home){

            // The Up button takes the same path as Back, so the selection is cleared before the
            // activity finishes.
            onBackPressed();
            return true;

        }else{

            return super.onOptionsItemSelected(item);
        }

    }
    /**
     * Adds nothing of its own; the menu is shown as inflated.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

}
