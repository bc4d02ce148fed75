/*
 * Shows a contact form with name, email and description fields. On submit it writes the entry to
 * the Firebase contact table under a newly pushed key, tagged with the logged-in user's id read
 * from stored login data. initUI runs once from onCreate to bind the views and set fonts. It also
 * builds the progress dialog that SignInNow shows and dismisses around the write.
 */
package com.galsalin.cash.rewards.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.galsalin.cash.rewards.R;
import com.galsalin.cash.rewards.dto.ContactDto;
import com.galsalin.cash.rewards.other.Const;
import com.galsalin.cash.rewards.other.FontConfig;
import com.galsalin.cash.rewards.other.MySharedPref;
import com.galsalin.cash.rewards.other.Validations;

import org.json.JSONObject;

public class ContactActivity extends AppCompatActivity {

    private EditText et1, et2, et3;
    private TextView tool_title;
    private ProgressDialog pd;
    private JSONObject ldata;
    private ValueEventListener listener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.con_ac);
        initUI();
    }

    private void initUI() {
        tool_title = findViewById(R.id.tool_title);
        et1 = findViewById(R.id.et1);
        et2 = findViewById(R.id.et2);
        et3 = findViewById(R.id.et3);

        tool_title.setText(getString(R.string.wallet));

        FontConfig.setBodyFontBold(this, tool_title);

        FontConfig.setBodyFont(this, et1);
        FontConfig.setBodyFont(this, et2);
        FontConfig.setBodyFont(this, et3);

        initPD();
    }

    /**
     * Called from the layout's click handler. Each check must return true before the next one
     * runs, in this order: name, email, description, then connectivity. Any false ends the method
     * with nothing written. Any exception, such as stored login data that is not valid JSON or has
     * no user_id, lands in the catch, which dismisses the progress dialog.
     */
    public void SignInNow(View view) {
        try {
            if (Validations.valEdit(this, et1, ContactActivity.this.getString(R.string.name)))
                if (Validations.valEdit(this, et2, ContactActivity.this.getString(R.string.email)))
                    if (Validations.valEdit(this, et3, ContactActivity.this.getString(R.string.description)))
                        if (Const.isOnline(ContactActivity.this)) {
                            pd.show();
                            ldata = new JSONObject(new MySharedPref().getData(getApplicationContext(), Const.ldata, ""));
                            DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference().child(Const.contact_tbl);

                            ContactDto dto = new ContactDto();
                            // push() creates a new unique child key. The same key is stored as the
                            // entry's conId and used as its path below, so the record carries its
                            // own id.
                            dto.setConId(mDatabase.push().getKey());
                            dto.setName(et1.getText().toString());
                            dto.setEmail(et2.getText().toString());
                            dto.setDes(et3.getText().toString());
                            dto.setUserId(ldata.getString(Const.user_id));

                            // setValue only starts the write and no completion listener is
                            // attached, so the dialog is dismissed, the thanks message shown and
                            // the screen closed right away, whatever the write's outcome.
                            mDatabase.child(dto.getConId()).setValue(dto);

                            pd.dismiss();
                            Toast.makeText(getApplicationContext(), ContactActivity.this.getString(R.string.th_msg), 6).show();

                            finish();
                        }
        } catch (Exception e) {
            e.printStackTrace();
            pd.dismiss();
        }
    }


    private void initPD() {
        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.loading));
    }

    public void NaviTintNow(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
