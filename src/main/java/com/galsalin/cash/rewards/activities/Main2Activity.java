/*
 * This is the main screen opened after login. It reads the cached login JSON from shared
 * preferences, fills the navigation drawer header, then loads the live user record from Firebase
 * and builds a grid of tasks that must be opened in order. Each resume reads the record again.
 * When its stored date differs from today, the completed-task list is cleared, so the tasks start
 * over each day. The drawer menu covers withdrawals, contact, sharing an invite code, rating,
 * logout and redeeming a referral code. Redeeming chains three reads (points setting, referral
 * record, referrer's points) before crediting the referrer and logging a payment. The user field,
 * filled by loadData, is read by the grid, invite, rating and referral handlers.
 */
package com.galsalin.cash.rewards.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.galsalin.cash.rewards.R;
import com.galsalin.cash.rewards.adapters.MainAdp;
import com.galsalin.cash.rewards.dto.MyRef;
import com.galsalin.cash.rewards.dto.PayHistory;
import com.galsalin.cash.rewards.dto.User;
import com.galsalin.cash.rewards.other.Const;
import com.galsalin.cash.rewards.other.FontConfig;
import com.galsalin.cash.rewards.other.ImageCaching;
import com.galsalin.cash.rewards.other.MySharedPref;
import com.galsalin.cash.rewards.other.Validations;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class Main2Activity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private ImageView user_image;
    private TextView username, email, app_title;
    private GridView gv1;

    /**
     * Kept as fields so each anonymous listener can unregister itself from inside its own
     * callback.
     */
    private ValueEventListener listener, listener1, listener2, listener3;
    private ProgressDialog pd;
    /**
     * Passed unchanged to MainAdp when the grid is built.
     */
    private int limit = 10;
    /**
     * Parsed from shared preferences in loadData, using the keys LoginActivity writes.
     */
    private JSONObject ldata;

    /**
     * Stays null until loadData's first callback delivers the record; the menu and grid handlers
     * read it.
     */
    private User user;

    /**
     * Written as text, so "" + 5.0 stores "5.0", and the refPoints default stores "10.0".
     */
    private double defaultAddPoints = 5;
    private double defaultRefPoints = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        initUI();

        // Runs once per creation to seed the points settings when they are missing.
        checkPoints();
    }

    private void checkPoints() {
        final DatabaseReference mDatabase1 = FirebaseDatabase.getInstance().getReference().child(Const.points_tbl);
        // A single-value read, so no listener needs removing afterwards.
        mDatabase1.child(Const.addPoints).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    String addPoints = dataSnapshot.getValue(String.class);
                    if (addPoints == null) {
                        mDatabase1.child(Const.addPoints).setValue("" + defaultAddPoints);
                        mDatabase1.child(Const.refPoints).setValue("" + defaultRefPoints);
                    }
                } else {
                    // A missing addPoints node causes both settings to be written, which replaces
                    // any existing refPoints value as well.
                    mDatabase1.child(Const.addPoints).setValue("" + defaultAddPoints);
                    mDatabase1.child(Const.refPoints).setValue("" + defaultRefPoints);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read also writes both defaults over whatever is stored.
                mDatabase1.child(Const.addPoints).setValue("" + defaultAddPoints);
                mDatabase1.child(Const.refPoints).setValue("" + defaultRefPoints);
            }
        });
    }

    public void ProfileUpNow(View view) {
        Intent in1 = new Intent(getApplicationContext(), MyProfile.class);
        startActivity(in1);
    }

    private void initUI() {
        gv1 = findViewById(R.id.gv1);
        app_title = findViewById(R.id.app_title);
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The header views sit in the first header of the NavigationView, not in the activity
        // layout, so they are looked up from that header.
        user_image = navigationView.getHeaderView(0).getRootView().findViewById(R.id.user_image);
        username = navigationView.getHeaderView(0).getRootView().findViewById(R.id.username);
        email = navigationView.getHeaderView(0).getRootView().findViewById(R.id.email);

        FontConfig.setBodyFontBold(this, app_title);
        initPD();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate. The user record and grid
        // are therefore refreshed after returning from other screens.
        loadData();
    }

    private void initPD() {
        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.loading));
    }

    private void loadData() {
        try {
            pd.show();
            // If the stored text is not a JSON object, the parse throws and the catch at the end
            // dismisses the dialog.
            ldata = new JSONObject(new MySharedPref().getData(getApplicationContext(), Const.ldata, ""));
            username.setText(ldata.getString(Const.user_name) + "");
            email.setText(ldata.getString(Const.user_email) + "");
            ImageCaching.loadImage(user_image, this, ldata.getString(Const.user_image) + "");

            // For admin accounts only the menu item's title changes; its click still opens
            // MyWithdrawals.
            if (ldata.getString(Const.user_type).equals("admin")) {
                navigationView.getMenu().findItem(R.id.my_withdrawls).setTitle(R.string.withdrawals);
            }

            final DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference().child(Const.user_tbl);
            listener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The snapshot's key is the user id, so this unregisters the listener attached
                    // to that child below. That makes it one-shot per resume.
                    mDatabase.child(dataSnapshot.getKey()).removeEventListener(listener);
                    pd.dismiss();
                    if (dataSnapshot.getValue() != null) {
                        user = dataSnapshot.getValue(User.class);
                        // Today's date comes from Const's UTC-to-local conversion and is compared
                        // as a plain string.
                        String today = Const.getLocalTime(Const.getUtcTime());

                        // A new day clears the done list both locally and in the database. For
                        // example, currentDate from a previous day with donePoints "1,2,3" becomes
                        // today's date with donePoints "", so every item counts as not done.
                        if (!user.getCurrentDate().equals(today)) {
                            user.setCurrentDate(Const.getLocalTime(Const.getUtcTime()));
                            user.setDonePoints("");
                            mDatabase.child(user.getUser_id()).child("currentDate").setValue(Const.getLocalTime(Const.getUtcTime()));
                            mDatabase.child(user.getUser_id()).child("donePoints").setValue("");
                        }

                        // The grid is built only once the record has arrived, because its click
                        // handler reads user.
                        loadGrid();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    mDatabase.removeEventListener(listener);
                    pd.dismiss();
                }
            };
            mDatabase.child(ldata.getString(Const.user_id)).addValueEventListener(listener);

        } catch (Exception e) {
            e.printStackTrace();
            pd.dismiss();
        } catch (Error e) {
            e.printStackTrace();
            pd.dismiss();
        }
    }

    private void loadGrid() {

        MainAdp adp = new MainAdp(this, limit, ldata);
        gv1.setAdapter(adp);

        gv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {

                System.out.println("asd---------sam---------" + user.getDonePoints());
                // donePoints holds 1-based item numbers separated by commas. For example, "1,2"
                // gives ["1","2"], and an empty string gives [""], which matches no item.
                List<String> done = Arrays.asList(user.getDonePoints().split(","));
                // position is 0-based. The expression evaluates left to right, so position 2 gives
                // the integer 3 and then the string "3".
                if (!done.contains(position + 1 + "")) {
                    boolean isready = false;
                    // Despite its name, isready ends true when any earlier item is missing, and
                    // that blocks the click. For example, with done "1", clicking position 2
                    // checks "1" (found) and then "2" (missing), so the toast is shown.
                    for (int i = 0; i < position; i++) {
                        System.out.println("asd---------" + (i + 1) + "---------" + user.getDonePoints() + "--------" + position);
                        if (!done.contains((i + 1) + "")) {
                            isready = true;
                        }
                    }

                    if (!isready) {
                        Intent intent = new Intent(getApplicationContext(), MyAddActivity.class);
                        // Passes the 1-based item number as a string under Const.curr_item.
                        intent.putExtra(Const.curr_item, (position + 1) + "");
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.com_prev_tsk_first), 6).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.done_msg), 6).show();
                }
            }
        });
    }

    public void WalletNow(View view) {
        Intent intent = new Intent(getApplicationContext(), WalletActivity.class);
        startActivity(intent);
    }

    public void NavTintNow(View v) {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            drawer.openDrawer(GravityCompat.START);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and only leaves the screen when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home has no action of its own; it only falls through to close the drawer.
        if (id == R.id.home_icon) {
        } else if (id == R.id.my_withdrawls) {
            Intent intent = new Intent(getApplicationContext(), MyWithdrawals.class);
            startActivity(intent);
        } else if (id == R.id.about_us) {
            Intent intent = new Intent(getApplicationContext(), ContactActivity.class);
            startActivity(intent);
        } else if (id == R.id.invite_friends) {
            DatabaseReference mDatabase20 = FirebaseDatabase.getInstance().getReference().child(Const.ref_tbl);
            Random rn = new Random();
            // nextInt(900000) returns 0 to 899999, so adding 100000 gives a six-digit code from
            // 100000 to 999999.
            int answer = rn.nextInt(900000) + 100000;

            String shareBodyText = "www//lorem.ipsome/dummy_link Code:" + answer + "  " + getString(R.string.app_tt);

            MyRef ref = new MyRef();
            ref.setRef_id(answer + "");
            // user must already be loaded by loadData, because its id becomes the owner of the
            // code.
            ref.setUser_id(user.getUser_id());

            // Stored under the code itself, which lets codePop look up the owner directly by the
            // typed code.
            mDatabase20.child("" + answer).setValue(ref);

            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBodyText);
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_using)));
        } else if (id == R.id.rate_us) {
            checkRating();
        } else if (id == R.id.logout) {
            // Clearing the saved login text means the next loadData parse fails. Finishing keeps
            // back from returning to this screen.
            new MySharedPref().saveData(getApplicationContext(), Const.ldata, "");
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.insert_rcode) {
            codePop();
        }
        //close navigation drawer
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void codePop() {
        try {
            final Dialog upp = new Dialog(this);
            upp.setCancelable(true);
            upp.requestWindowFeature(Window.FEATURE_NO_TITLE);
            upp.setContentView(R.layout.ref_pop);

            final EditText mobile_et = upp.findViewById(R.id.mobile_et);
            Button bt1 = upp.findViewById(R.id.bt1);

            bt1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing is read unless the code field passes validation.
                    if (Validations.valEdit(Main2Activity.this, mobile_et, getString(R.string.ref_code))) {
                        final DatabaseReference mDatabase2 = FirebaseDatabase.getInstance().getReference().child(Const.points_tbl);
                        mDatabase2.child(Const.refPoints).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot != null) {
                                    // The setting is stored as text, so "10.0" parses to 10.0.
                                    // This amount credits the code's owner, not the current user.
                                    final double refPoints = Double.parseDouble(dataSnapshot.getValue(String.class));
                                    final DatabaseReference mDatabase20 = FirebaseDatabase.getInstance().getReference().child(Const.ref_tbl);
                                    listener2 = new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            // The snapshot's key is the typed code, so this
                                            // unregisters listener2 from the child it was attached
                                            // to, making it one-shot.
                                            mDatabase20.child(dataSnapshot.getKey()).removeEventListener(listener2);
                                            if (dataSnapshot.getValue() != null) {
                                                final MyRef myRef = dataSnapshot.getValue(MyRef.class);
                                                // A code owned by the current user is refused, so
                                                // users cannot credit themselves.
                                                if (!myRef.getUser_id().equals(user.getUser_id())) {
                                                    final DatabaseReference mDatabase1 = FirebaseDatabase.getInstance().getReference().child(Const.user_tbl).child(myRef.getUser_id()).child("points");
                                                    listener3 = new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                                            // Removed at the start of the callback so the write
                                                            // below, which changes this same node, does not
                                                            // trigger the listener again.
                                                            mDatabase1.removeEventListener(listener3);
                                                            if (dataSnapshot.getValue() != null) {
                                                                String mypoints = dataSnapshot.getValue(String.class);
                                                                // For example, stored points "20.0" plus refPoints
                                                                // 10.0 gives 30.0, written back as "30.0".
                                                                double mainP = Double.parseDouble(mypoints) + refPoints;

                                                                mDatabase1.setValue(mainP + "");
                                                                // Deleting the referral record means a later lookup
                                                                // of the same code finds nothing and shows the
                                                                // invalid-code message.
                                                                mDatabase20.child(myRef.getRef_id()).removeValue();

                                                                DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference().child(Const.payments_tbl);
                                                                PayHistory ph1 = new PayHistory();

                                                                // push() only generates a unique key here; nothing
                                                                // is written at that location. The key becomes the
                                                                // payment id.
                                                                ph1.setPayId(mDatabase1.push().getKey());
                                                                ph1.setPoints("" + refPoints);
                                                                // The payment records the referrer's id, the
                                                                // credited amount and a UTC timestamp.
                                                                ph1.setDatetime(Const.getUtcTime());
                                                                ph1.setUserId(myRef.getUser_id());

                                                                mDatabase.child(ph1.getPayId()).setValue(ph1);

                                                                // The dialog closes only after a successful credit;
                                                                // every failure path leaves it open with a toast.
                                                                upp.dismiss();

                                                            } else {
                                                                Toast.makeText(getApplicationContext(), getString(R.string.per_not_found), 5).show();
                                                            }
                                                        }

                                                        @Override
                                                        public void onCancelled(DatabaseError databaseError) {
                                                            mDatabase1.removeEventListener(listener3);
                                                            Toast.makeText(getApplicationContext(), getString(R.string.per_not_found), 5).show();
                                                        }
                                                    };
                                                    mDatabase1.addValueEventListener(listener3);
                                                } else {
                                                    Toast.makeText(getApplicationContext(), getString(R.string.ink_refered_by_you), 5).show();
                                                }
                                            } else {
                                                Toast.makeText(getApplicationContext(), getString(R.string.inv_code), 5).show();
                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {
                                            mDatabase20.removeEventListener(listener2);
                                            Toast.makeText(getApplicationContext(), getString(R.string.inv_code), 5).show();
                                        }
                                    };
                                    try {
                                        // child() throws DatabaseException for text containing
                                        // characters that Firebase paths do not allow, which is
                                        // reported as an invalid code.
                                        mDatabase20.child(mobile_et.getText().toString()).addValueEventListener(listener2);
                                    } catch (DatabaseException e) {
                                        Toast.makeText(getApplicationContext(), getString(R.string.inv_code), 5).show();
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }
                }
            });
            upp.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkRating() {
        final DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference().child(Const.rating_tbl);
        listener1 = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The key is the user id, so this unregisters the listener from the node it was
                // attached to, making the check one-shot.
                mDatabase.child(dataSnapshot.getKey()).removeEventListener(listener1);
                if (dataSnapshot.getValue() != null) {
                    try {
                        // Any stored rating means the user is told a rating was already given. If
                        // the value cannot be read as a String, the catch opens the dialog
                        // instead.
                        String userRating = dataSnapshot.getValue(String.class);
                        Toast.makeText(getApplicationContext(), getString(R.string.rt_given), 6).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        ratingDialog();
                    }
                } else {
                    // No stored rating, or a cancelled read above, leads to the rating dialog.
                    ratingDialog();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                mDatabase.removeEventListener(listener1);
                ratingDialog();
            }
        };
        mDatabase.child(user.getUser_id()).addValueEventListener(listener1);
    }

    private void ratingDialog() {
        try {
            final Dialog upp = new Dialog(Main2Activity.this);
            upp.setCancelable(true);
            upp.requestWindowFeature(Window.FEATURE_NO_TITLE);
            upp.setContentView(R.layout.rating_pop);
            RatingBar rt1 = upp.findViewById(R.id.rt1);

            rt1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // The rating is saved as text under the user's id, for example 4.0 becomes
                    // "4.0". The dialog is then dismissed, so only the first change is saved.
                    FirebaseDatabase.getInstance().getReference().child(Const.rating_tbl).child(user.getUser_id()).setValue("" + rating);

                    upp.dismiss();
                }
            });

            upp.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
