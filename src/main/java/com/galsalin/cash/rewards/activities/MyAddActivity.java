/*
 * Runs a fixed-length series of interstitial ads that must all be watched before points for one
 * item are credited. It reads the user id from locally stored JSON, fetches that user's record
 * once, then loads and shows the first ad. Each close increments a counter and starts a ten-second
 * countdown on the button, and tapping the button afterwards loads the next ad. Once size ads have
 * closed, it reads the point value, adds it to the user's balance, appends the item to the done
 * list, records a payment entry and finishes. The shared ProgressDialog, the counters and the
 * single InterstitialAd with its one listener tie these steps together.
 */
package com.galsalin.cash.rewards.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.galsalin.cash.rewards.R;
import com.galsalin.cash.rewards.dto.PayHistory;
import com.galsalin.cash.rewards.dto.User;
import com.galsalin.cash.rewards.other.Const;
import com.galsalin.cash.rewards.other.MySharedPref;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MyAddActivity extends AppCompatActivity {
    private TextView txt1;
    private Button bt1;
    private ProgressDialog pd;
    private InterstitialAd mInterstitialAd;
    private JSONObject ldata;
    private User user;
    private ValueEventListener listener,listener1;

    private Timer mTimer1;
    private TimerTask mTt1;
    /**
     * size is how many ads must close before the reward is granted, and count is how many have
     * closed so far; with size 20, the twentieth close makes count 20 and takes the reward branch.
     */
    private int size=20,count=0;
    /**
     * Countdown tick counter; it is reset to 0 when the countdown ends, so every countdown starts
     * again from 10.
     */
    private int seconds = 0;
    private Handler mTimerHandler = new Handler();
    private String currentItem="";
    /**
     * The user listener acts only while this is 1, and it is set to 0 just before finish(), so a
     * late user callback cannot start another ad run.
     */
    private int appstate=1;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_add_activity);
        initUI();
    }

    private void initUI(){
        txt1=findViewById(R.id.txt1);
        bt1=findViewById(R.id.bt1);
        // getExtras() returns null when the intent carries no extras, so this screen must be
        // started with Const.curr_item set or this line throws.
        currentItem=getIntent().getExtras().getString(Const.curr_item);
        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps only act once the countdown has restored the click_here text; while the
                // button shows digits, they are ignored. The ad is shown by the listener set in
                // loadAddDetails, not here.
                if(bt1.getText().toString().equals(getString(R.string.click_here))){
                    try{
                    pd.show();
                    }catch (Exception e){e.printStackTrace();}
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                }
            }
        });
        // pd and mInterstitialAd must exist before loadData, because its callback and
        // loadAddDetails use both.
        initPD();
        initAdd();
        loadData();
    }

    private void loadData(){
        try{
            // If nothing is stored, the empty default makes the JSONObject constructor throw; the
            // catch swallows it, so no user is loaded and no ad is ever requested.
            ldata=new JSONObject(new MySharedPref().getData(getApplicationContext(),Const.ldata,""));
            final DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference().child(Const.user_tbl);
            listener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The snapshot key is the user id the listener was attached under, so removing
                    // it there turns the listener into a one-time read.
                    mDatabase.child(dataSnapshot.getKey()).removeEventListener(listener);
                    // A null value means no record exists for this id; the screen then stays idle.
                    if(dataSnapshot.getValue()!=null&&appstate==1) {
                        user = dataSnapshot.getValue(User.class);
                        try{
                            pd.dismiss();
                        }catch (Exception re){re.printStackTrace();}
                        loadAddDetails();
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    mDatabase.removeEventListener(listener);
                }
            };
            mDatabase.child(ldata.getString(Const.user_id)).addValueEventListener(listener);
        }catch (Exception e){e.printStackTrace();}
    }

    private void loadAddDetails(){
        try{
            pd.show();
        }catch (Exception e){e.printStackTrace();}
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // This one listener serves every later loadAd, including the ones the button triggers.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                try{
                    pd.dismiss();
                    // count == size - 1 means the ad about to show is the last; with size 20 that
                    // is count 19. The toast is queued five times in a row.
                    if(count==size-1){
                        Toast.makeText(getApplicationContext(),getString(R.string.click_on_add_to_get_points),Toast.LENGTH_LONG).show();
                        Toast.makeText(getApplicationContext(),getString(R.string.click_on_add_to_get_points),Toast.LENGTH_LONG).show();
                        Toast.makeText(getApplicationContext(),getString(R.string.click_on_add_to_get_points),Toast.LENGTH_LONG).show();
                        Toast.makeText(getApplicationContext(),getString(R.string.click_on_add_to_get_points),Toast.LENGTH_LONG).show();
                        Toast.makeText(getApplicationContext(),getString(R.string.click_on_add_to_get_points),Toast.LENGTH_LONG).show();
                    }
                }catch (Exception de){de.printStackTrace();}
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                try{
                    pd.dismiss();
                }catch (Exception e){e.printStackTrace();}
                // Example: after the third close, count becomes 3, the text reads "3 / 20" and a
                // new countdown starts.
                count=count+1;
                if(count<size) {
                    txt1.setText(""+count+" / "+size);
                    startTimer();
                }else{
                    try{
                        System.out.println("asd---------1234------------------"+user.getDonePoints());

                        // Reached only when count has reached size, i.e. every ad in the run has
                        // closed.
                        final DatabaseReference mDatabase1 = FirebaseDatabase.getInstance().getReference().child(Const.points_tbl);
                        listener1 = new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if(dataSnapshot.getValue()!=null) {
                                    // The per-item point value is stored as a string under
                                    // Const.addPoints and is parsed to a double here.
                                    double pp=Double.parseDouble(dataSnapshot.getValue(String.class));


                                    DatabaseReference mDatabase=FirebaseDatabase.getInstance().getReference().child(Const.user_tbl).child(user.getUser_id());
                                    // Example: a stored balance of "10.0" plus pp 5.0 gives 15.0,
                                    // written back as "15.0".
                                    double up_point_value=(Double.parseDouble(user.getPoints()))+pp;
                                    user.setPoints(""+(up_point_value));
                                    String temp_curr=""+currentItem;
                                    // donePoints is a comma-separated list: an empty list becomes
                                    // "a", and "a" becomes "a,b".
                                    if(user.getDonePoints().length()>0) temp_curr=user.getDonePoints()+","+currentItem;
                                    user.setDonePoints(temp_curr);
                                    // Only these two fields of the user record are written, so its
                                    // other fields keep their stored values.
                                    mDatabase.child("points").setValue(""+(up_point_value));
                                    mDatabase.child("donePoints").setValue(temp_curr);

                                    //Create pay history
                                    DatabaseReference mDatabase1 = FirebaseDatabase.getInstance().getReference().child(Const.payments_tbl);
                                    PayHistory ph=new PayHistory();
                                    // push() generates a unique key, which serves as both the node
                                    // key and the record's payId.
                                    ph.setPayId(mDatabase1.push().getKey());
                                    ph.setPoints(""+(pp));
                                    ph.setDatetime(Const.getUtcTime());
                                    ph.setUserId(user.getUser_id());
                                    mDatabase1.child(ph.getPayId()).setValue(ph);

                                    appstate=0;
                                    finish();
                                }

                            }
                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        };
                        // Reads the point value once, so this callback runs a single time per
                        // completed run.
                        mDatabase1.child(Const.addPoints).addListenerForSingleValueEvent(listener1);
                    }catch (Exception e){e.printStackTrace();}
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                try{
                    pd.dismiss();
                }catch (Exception e){e.printStackTrace();}
                // If the button already reads click_here, tapping it retries the load.
                Toast.makeText(getApplicationContext(),getString(R.string.check_intr),5).show();
            }

            @Override
            public void onAdLeftApplication() {
                try{
                    pd.dismiss();
                }catch (Exception e){e.printStackTrace();}
            }
        });
    }

    private void initAdd(){
        // The SDK is initialised with the app id before the interstitial is created and given its
        // unit id.
        MobileAds.initialize(this,getString(R.string.admob_app_id));

            mInterstitialAd = new InterstitialAd(MyAddActivity.this);
            mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_id));

    }

    /**
     * cancel() stops further runs and purge() drops the cancelled task. It is a no-op before the
     * first startTimer.
     */
    private void stopTimer(){
        if (mTimer1 != null) {
            mTimer1.cancel();
            mTimer1.purge();
        }
    }

    /**
     * Ticks start after 1 ms and then repeat every 1000 ms on the Timer thread. Each tick posts to
     * mTimerHandler, which was created with the activity on the main thread, so the button updates
     * run on the UI thread.
     */
    private void startTimer(){
        mTimer1 = new Timer();
        mTt1 = new TimerTask() {
            @Override
            public void run() {
                mTimerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Trace: seconds 0 shows "10" and seconds 10 shows "0"; the next increment
                        // makes 11 > 10, which stops the timer and restores click_here. That is
                        // eleven ticks, about ten seconds.
                        bt1.setText(""+(10-seconds));
                        seconds = seconds+1;

                        if(seconds>10){
                            stopTimer();
                            seconds = 0;
                            bt1.setText(getString(R.string.click_here));
                        }
                    }
                });
            }
        };
        mTimer1.schedule(mTt1, 1,1000);
    }

    @Override
    protected void onDestroy() {
        // Cancelling here keeps the timer thread from posting updates to views of a destroyed
        // activity.
        stopTimer();
        super.onDestroy();
    }

    private void initPD(){
        pd=new ProgressDialog(MyAddActivity.this);
        // Not cancelable, so the user cannot dismiss the dialog while an ad or data is loading.
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.loading));
    }
}
