/*
 * Runs the start screen. onCreate measures the display and checks connectivity. On Android 6.0
 * (API 23) and up it asks for external-storage write permission before any views are built; older
 * versions build them at once. setupViews is reached from checkPermission when the permission is
 * already held, from onRequestPermissionsResult when it is granted, or from onResume after a
 * return from app settings with the permission granted. A refusal shows a dialog that can send the
 * user to the app's settings page, and the openedSettings flag links that dialog to onResume.
 * Tapping the create card opens GalleryCustomActivity, and onDestroy deletes the frame and work
 * directories held statically in Frames.
 */
package com.ralvetro.friendshipdayvideomaker;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ralvetro.friendshipdayvideomaker.util.ConnectionChecker;

import java.io.File;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set back to -1 in onClick each time the create card is tapped.
     */
    int clickState =-1;
    //Int variables
    int screenWidth,screenHeight;
    //RelativeLayouts
    RelativeLayout mainLayout,createLayout,blockField;
    //CardViews
    CardView cardLayout;
    //TextViews
    TextView createLabel;
    //Booleans
    boolean connected;
    //ConnectionChecker
    ConnectionChecker connectionDetector;
    /**
     * Request code passed with the storage request; onRequestPermissionsResult ignores any other
     * code.
     */
    private final int PERMISSION_REQUEST =123;
    /**
     * Set when the dialog's Ok button sends the user to app settings, so that onResume rechecks
     * the permission on return; cleared once the permission is found granted.
     */
    boolean openedSettings =false;
    /**
     * Picks the dialog's negative button: when true, Exit finishes the activity; when false,
     * Cancel only dismisses the dialog. It starts false and is not changed in this class, so the
     * dialog offers Cancel.
     */
    boolean finishOnDeny=false;



    /**
     * Sizes every block from screenWidth and screenHeight, so onCreate must measure them first.
     * The top block takes a third of the height, and the main layout is pushed down by that same
     * third. On a 1080x1920 display the block is 1080x640 and the main layout starts at y=640. The
     * card is the width minus a quarter (1080-270=810) and an eighth of the height (240).
     */
    private void setupViews() {
        setContentView(R.layout.activity_home);
        blockField = (RelativeLayout) findViewById(R.id.block_field);
        blockField.getLayoutParams().width=screenWidth;
        blockField.getLayoutParams().height=screenHeight/3;
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(screenWidth,screenHeight);
        params.setMargins(0,screenHeight/3,0,0);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        mainLayout.setLayoutParams(params);

        cardLayout = (CardView) findViewById(R.id.card_lay);
        cardLayout.getLayoutParams().width=screenWidth-(screenWidth/4);
        cardLayout.getLayoutParams().height=(screenHeight/8);

        //Create
        createLayout = (RelativeLayout) findViewById(R.id.create_lay);
        createLayout.setOnClickListener(this);
        createLabel=(TextView)findViewById(R.id.create_label);
        // The font is read from the APK assets each time the views are built; a missing asset
        // makes createFromAsset throw here.
        Typeface f=Typeface.createFromAsset(getAssets(),"fonts/FallingSky.otf");
        createLabel.setTypeface(f);
        createLabel.setText("Create Video");
        // The banner goes into the layout's banner frame, so it needs the content view set above.
        if(connected)
            loadBannerAd();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar returns null when the theme has no action bar, so these calls need a
        // theme that supplies one.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.app_name);

        getSupportActionBar().setElevation(0);
        // The pixel size of the default display is stored in fields because setupViews reads it
        // later, possibly after the permission round trip.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
        connectionDetector=new ConnectionChecker(this);
        // Connectivity is sampled once, here. setupViews reads it to decide whether to request a
        // banner, so it must be set before any path reaches setupViews.
        connected=connectionDetector.isConnectingToInternet();

        // Runtime permissions exist only from API 23; below that the install-time grant applies
        // and the views are built directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            checkPermission();
        else{
            setupViews();
        }

    }

    /**
     * Creates a banner AdView in code, adds it to the layout's banner frame and starts loading it.
     * Any exception, such as a missing frame, is caught, so the screen still opens without an ad.
     */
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
   }catch (Exception e){}

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // File.delete only removes an empty directory, so each child file is deleted before the
        // directory itself. The same is done for the work directory below.
        if (Frames.imageDirectory != null && Frames.imageDirectory.isDirectory()) {
            String[] children = Frames.imageDirectory.list();
            for (int i = 0; i < children.length; i++) {
                new File(Frames.imageDirectory, children[i]).delete();
            }
            Frames.imageDirectory.delete();
        }
        if (Frames.workDirectory != null && Frames.workDirectory.isDirectory()) {
            String[] children = Frames.workDirectory.list();
            for (int i = 0; i < children.length; i++) {

                new File(Frames.workDirectory, children[i]).delete();
            }
            Frames.workDirectory.delete();
        }

    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The first result belongs to the storage permission because it is the only one requested.
        // An empty result array, as when the request is interrupted, falls to the refusal branch.
        switch (requestCode){
            case PERMISSION_REQUEST:
                if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    setupViews();
                }else{
                    showPermissionDialog();
                }
                break;
        }
    }
    /**
     * The dialog is not cancellable, so back or an outside touch cannot dismiss it; only its
     * buttons close it.
     */
    private void showPermissionDialog(){
        AlertDialog.Builder alertDialogBuilder;
        // The Material alert theme exists only from API 21, so older devices get the default
        // dialog style.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            alertDialogBuilder=new AlertDialog.Builder(this,android.R.style.Theme_Material_Dialog_Alert);
        else
            alertDialogBuilder=new AlertDialog.Builder(this);

        alertDialogBuilder.setCancelable(false);
        String message="App requires Storage permissions to work perfectly..!";

        alertDialogBuilder.setTitle(message);
        alertDialogBuilder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int id) {
                        // Set before leaving so onResume knows to recheck the permission when the
                        // user comes back from settings.
                        openedSettings = true;
                        dialog.dismiss();
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null));
                        // Settings opens in its own task rather than on top of this activity's
                        // stack.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
        String negativeText="";
        if(finishOnDeny){
            negativeText="Exit";
            alertDialogBuilder.setNegativeButton(negativeText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,int id) {
                            HomeActivity.this.finish();
                        }
                    });
        }else{
            negativeText="Cancel";
            alertDialogBuilder.setNegativeButton(negativeText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,int id) {
                            dialog.dismiss();
                        }
                    });
        }

        alertDialogBuilder.show();
    }
    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkPermission(){
        if (ContextCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.shouldShowRequestPermissionRationale(HomeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSION_REQUEST);
            return false;
        }else{
            setupViews();
            return true;
        }
    }
    @Override
    public void onResume(){
        super.onResume();
        // After a trip to settings the dialog reappears
        // for as long as the permission is still missing; once it is granted the views are built.
        if(openedSettings&&ContextCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED){
            showPermissionDialog();
        }else if(openedSettings){
            // Cleared before the build so that later resumes neither show the dialog nor rebuild
            // the views.
            openedSettings=false;
            setupViews();
        }
    }
    @Override
    public void onClick(View view) {
        // Only createLayout is registered with this listener, so other views never reach this
        // branch.
        if(view==createLayout){
            clickState=-1;
            Intent intent=new Intent(HomeActivity.this,GalleryCustomActivity.class);
            startActivity(intent);
        }

    }
}
