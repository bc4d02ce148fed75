/*
 * Robolectric tests for two screens reached from the home screen. The contact form must reject an
 * empty description and then store the message with the signed-in user's id. The profile screen's
 * image picking runs through a runtime permission request, a gallery result and an image decode
 * before the profile is saved. FileImageDecoder is installed for every test in the class so that
 * decode can run on the file the test writes. Each test signs up a fresh user first, and the
 * inherited helpers start screens, click and read stored values.
 */
package com.galsalin.cash.rewards;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.ImageView;

import com.galsalin.cash.rewards.activities.ContactActivity;
import com.galsalin.cash.rewards.activities.Main2Activity;
import com.galsalin.cash.rewards.activities.MyProfile;
import com.galsalin.cash.rewards.other.Const;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = ProfileTest.FileImageDecoder.class)
public class ProfileTest extends AppTestBase {

    /**
     * Robolectric's ImageDecoder shadow lacks SDK 35's nCreate(FileDescriptor, long, ...), which
     * ImageView.setImageURI reaches for a file (MyProfile shows the picked image so); this reads
     * the file as a stream, which the shadow decodes.
     */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class FileImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
                                              ImageDecoder.Source source) throws IOException {
            // The file's bytes go to the stream overload of nCreate with a 16 * 1024 = 16384-byte
            // buffer; length is not passed on.
            return nCreate(new FileInputStream(fd), new byte[16 * 1024], preferAnimation, source);
        }
    }

    @Test
    public void contactMessageIsSaved() throws Exception {
        // signUp returns the new user's id, which the stored message must carry as userId.
        String id = signUp("ann", "+919876543210", "secret1");
        // assertStarted checks that the about_us menu item launched ContactActivity, and its
        // result is handed to start to create that screen.
        select(start(Main2Activity.class), R.id.about_us);
        ContactActivity contact = start(ContactActivity.class, assertStarted(ContactActivity.class));
        type(contact.findViewById(R.id.et1), "Ann");
        type(contact.findViewById(R.id.et2), "ann@mail.example");
        // Name and email are filled but the description is not, so this first send must stop with
        // an error on et3.
        clickOn(contact, R.string.send);
        assertEquals("Please enter Description", ((EditText) contact.findViewById(R.id.et3)).getError().toString());

        type(contact.findViewById(R.id.et3), "Where are my points?");
        clickOn(contact, R.string.send);
        // contact_tbl holds a single entry at this point, so the first value among its children is
        // the message just sent.
        Map<?, ?> message = (Map<?, ?>) ((Map<?, ?>) value(Const.contact_tbl)).values().iterator().next();
        assertEquals("Where are my points?", message.get("des"));
        assertEquals(id, message.get("userId"));
        assertEquals(app.getString(R.string.th_msg), toast());
        // A successful send both toasts th_msg and finishes the activity.
        assertTrue(contact.isFinishing());
    }

    @Test
    public void profileImageIsPickedUploadedAndSaved() throws Exception {
        String id = signUp("ann", "+919876543210", "secret1");
        clickOn(start(Main2Activity.class), R.string.profile_up);
        MyProfile profile = start(MyProfile.class, assertStarted(MyProfile.class));
        // The profile form opens already filled with the name given at sign-up.
        assertEquals("ann", ((EditText) profile.findViewById(R.id.et1)).getText().toString());
        ShadowActivity screen = shadowOf(profile);

        clickOn(profile, R.string.change_image);
        // The change_image click only asks for permissions. The test grants them to the app and
        // then delivers the result by hand. The grant array is all zeros because
        // PackageManager.PERMISSION_GRANTED is 0, which lets the screen go on to open the gallery.
        ShadowActivity.PermissionsRequest asked = screen.getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        profile.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        // The gallery request started for a result is kept, so the picked image can be returned
        // against it.
        Intent gallery = screen.getNextStartedActivityForResult().intent;

        // An 8x8 ARGB PNG written to the cache directory serves as the image picked from the
        // gallery.
        File picked = new File(app.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView image = profile.findViewById(R.id.imv2);
        // The drawable shown before the result is kept, so the identity checks below can tell when
        // the picked image replaces it.
        Drawable before = image.getDrawable();
        screen.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The picked image is not shown at once. Each of up to 100 rounds moves Robolectric's
        // clock 20 ms, sleeps 20 ms of real time and idles the main looper. That is about 2 s of
        // real waiting at most before the assertion below fails.
        for (int i = 0; i < 100 && image.getDrawable() == before; i++) {
            SystemClock.sleep(20);
            Thread.sleep(20);
            idle();
        }
        assertNotSame("the picked image shows", before, image.getDrawable());

        // The points are changed outside the screen just before saving, so the next assertion
        // catches a save that writes back the points loaded when the screen opened.
        ref(Const.user_tbl, id, "points").setValue("40.0");
        click(profile.findViewById(R.id.bt1));
        assertEquals("saving the profile keeps the points", "40.0", value(Const.user_tbl, id, "points"));
        // The saved image value must be a file URI containing /storage/ that names an existing
        // file, and the session must keep the same URL under Const.user_image.
        String url = (String) value(Const.user_tbl, id, "image");
        assertTrue(url, url.startsWith("file:") && url.contains("/storage/"));
        assertTrue(new File(Uri.parse(url).getPath()).isFile());
        assertEquals(url, session().getString(Const.user_image));
        assertEquals(app.getString(R.string.pro_up), toast());
    }
}
