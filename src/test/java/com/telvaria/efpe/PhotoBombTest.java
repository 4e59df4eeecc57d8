/*
 * Tests the photo-bomb screen end to end: picking a photo from the gallery or the camera,
 * composing it with a character, closing overlays with back, and sharing the result. photoBomb()
 * starts the app and opens menu item 0. assertComposed samples two pixels: one near the top left
 * for the photo colour and one near the bottom right for GARY. Camera shots are read from the file
 * named by the efpe.camera.picture system property. Gallery failures are produced with a text file
 * or with a content provider that returns chosen cursors.
 */
package com.telvaria.efpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.telvaria.efpe.host.AppHost;
import com.telvaria.efpe.view.PicturePreview;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PhotoBombTest {
    /** Gary, the second character, is drawn in this colour at the picture's bottom right. */
    private static final int GARY = 0xff50a0e0;

    private static AppHost photoBomb() throws Exception {
        AppHost host = Flow.start();
        Flow.openMenuItem(host, 0);
        return host;
    }

    /** The photo as background with the chosen character at the bottom right. */
    private static void assertComposed(Bitmap b, int photo) {
        // The character sample sits 80 px from the right and 60 px from the bottom. On a 320 by
        // 470 bitmap that is pixel (240, 410).
        assertTrue(Flow.near(b.getPixel(10, 10), photo));
        assertTrue(Flow.near(b.getPixel(b.getWidth() - 80, b.getHeight() - 60), GARY));
    }

    @Test
    public void galleryPhotoWithTheCharacterIsComposed_backClosesTheNewestOverlayFirst() throws Exception {
        AppHost host = photoBomb();
        Flow.pickFromGallery(host, Flow.image(Color.RED, Bitmap.CompressFormat.PNG));
        // generateImage renders what the preview shows at this moment, so the composition is
        // checked before any sharing.
        assertComposed(((PicturePreview) host.view("preview")).generateImage(), Color.RED);
        host.step("click", "next");
        assertNotNull(host.view("startover"));
        // Back closes the newest overlay first. The first back closes the share panel (startover)
        // and the second closes the preview, leaving the selector. The third closes the selector,
        // and the fourth leaves for the main menu.
        host.step("back");
        assertFalse(host.top().findViewById(R.id.startover) != null);
        assertNotNull(host.view("preview"));
        host.step("back");
        assertNull(host.top().findViewById(R.id.preview));
        assertNotNull(host.view("photoSelector"));
        host.step("back");
        host.step("back");
        assertEquals(MainActivity.class, host.top().getClass());
    }

    @Test
    public void charactersPanelOpensAndADragPlacesACharacterWhereItIsDropped() throws Exception {
        AppHost host = photoBomb();
        Flow.pickFromGallery(host, Flow.image(Color.RED, Bitmap.CompressFormat.PNG));
        // Opening the characters panel swaps the toggle's image to character_down_btn.
        host.step("click", "characters");
        assertEquals(R.drawable.character_down_btn, shadowOf(((ImageView) host.view("characters")).getDrawable()).getCreatedFromResId());
        View kip = host.view("ch3");
        int[] at = new int[2];
        kip.getLocationOnScreen(at);
        // The drag starts at the centre of ch3 and ends at the same x with y = 150, so the drop
        // point is (x, 150).
        int x = at[0] + kip.getWidth() / 2;
        host.touch(x, at[1] + kip.getHeight() / 2, x, 150);
        // After a 1000 ms settle, the characters panel must be hidden, while the photo and the
        // default character are still composed.
        host.settle(1000);
        assertFalse(host.top().findViewById(R.id.characterViewArea).isShown());
        Bitmap b = ((PicturePreview) host.view("preview")).generateImage();
        // Below the middle of Kip, whose name is written there.
        assertTrue(Flow.near(b.getPixel(x, 150 + 80), 0xff60c060));
        assertComposed(b, Color.RED);
    }

    @Test
    public void unreadableImageAlertsThenClosesTheOverlay() throws Exception {
        AppHost host = photoBomb();
        // A plain text file is picked as the photo. It must raise the "Unable to use image" alert
        // with no preview shown, and OK must close the selector while staying on the photo-bomb
        // screen.
        File text = File.createTempFile("notes", ".txt");
        Flow.pickFromGallery(host, text);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Unable to use image", shadowOf(alert).getTitle());
        assertNull(host.top().findViewById(R.id.preview));
        host.step("ok");
        assertNull(host.top().findViewById(R.id.photoSelector));
        assertEquals(EPhotoBombActivity.class, host.top().getClass());
    }

    @Test
    public void galleryAnswerWithoutAFilePath_emptyOrWithoutTheColumn_isTriedAsItsUri() throws Exception {
        AppHost host = photoBomb();
        // These are two gallery answers with no usable file path: a cursor with the DATA column
        // but no rows, and a row holding only _id. For each, the cursor must end up closed and the
        // same error alert must appear, as the Uri itself is then tried and this provider serves
        // no file for it.
        MatrixCursor empty = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
        MatrixCursor noPath = new MatrixCursor(new String[] { "_id" });
        noPath.addRow(new Object[] { 1 });
        for (MatrixCursor cursor : new MatrixCursor[] { empty, noPath }) {
            // Registers a provider under the authority "gallery" whose query returns the cursor of
            // this round. The Uri answered below points at that authority.
            ShadowContentResolver.registerProviderInternal("gallery", new ContentProvider() {
                public boolean onCreate() { return true; }
                public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return cursor; }
                public String getType(Uri u) { return "image/png"; }
                public Uri insert(Uri u, ContentValues v) { return null; }
                public int delete(Uri u, String s, String[] a) { return 0; }
                public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
            });
            // Two taps, at y = 235 and then y = 350, lead to the gallery request that the next
            // line answers.
            host.step("tap", "160", "235");
            host.step("tap", "160", "350");
            // Answers the pending gallery request with RESULT_OK and the provider's Uri.
            host.answer(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/1")));
            assertTrue(cursor.isClosed());
            assertEquals("Unable to use image", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
            host.step("ok");
        }
    }

    @Test
    public void shareByEmailFacebookAndDownload_startOverAndMainMenu() throws Exception {
        // Starts at the share panel, with the red gallery photo that the checks below expect
        // already composed.
        AppHost host = Flow.toShare();

        // The email button starts a chooser whose EXTRA_INTENT is an ACTION_SEND of image/png. The
        // file in EXTRA_STREAM must decode to the composed picture.
        host.step("click", "email");
        Intent send = host.outside().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri email = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertComposed(BitmapFactory.decodeFile(email.getPath()), Color.RED);

        // With no activity resolving for the Facebook package, the click shows an alert titled
        // "Facebook". Once a matching ResolveInfo is registered, the same click sends straight to
        // that package with the composed picture.
        host.step("click", "facebook");
        assertEquals("Facebook", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
        host.step("ok");
        ResolveInfo facebook = new ResolveInfo();
        facebook.activityInfo = new ActivityInfo();
        facebook.activityInfo.packageName = "com.facebook.katana";
        facebook.activityInfo.name = "Share";
        shadowOf(host.top().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("image/png").setPackage("com.facebook.katana"), facebook);
        host.step("click", "facebook");
        assertEquals("com.facebook.katana", host.outside().getPackage());
        assertComposed(BitmapFactory.decodeFile(((Uri) host.outside().getParcelableExtra(Intent.EXTRA_STREAM)).getPath()), Color.RED);

        host.step("click", "download");
        assertEquals("The picture was saved to your pictures", ShadowToast.getTextOfLatestToast());
        // Counts every file in the public Pictures directory after the email, Facebook and
        // download steps, and exactly 3 are expected.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(3, saved.length);

        // Start over removes both the share panel and the selector and leaves the gesture overlay,
        // and back from there returns to the main menu. The photo is then picked again to check
        // that the mainmenu button also returns to MainActivity.
        host.step("click", "startover");
        assertNull(host.top().findViewById(R.id.startover));
        assertNull(host.top().findViewById(R.id.photoSelector));
        assertNotNull(host.view("gestureOverlay"));
        host.step("back");
        assertEquals(MainActivity.class, host.top().getClass());
        Flow.openMenuItem(host, 0);
        Flow.pickFromGallery(host, Flow.image(Color.RED, Bitmap.CompressFormat.PNG));
        host.step("click", "next");
        host.step("click", "mainmenu");
        assertEquals(MainActivity.class, host.top().getClass());
    }

    @Test
    public void cameraPhotoIsShownWithTheCharacter() throws Exception {
        AppHost host = photoBomb();
        // The camera's JPEG callback gets the bytes of the file this property names, here a green
        // JPEG.
        System.setProperty("efpe.camera.picture", Flow.image(Color.GREEN, Bitmap.CompressFormat.JPEG).getPath());
        host.step("click", "right");
        host.step("tap", "160", "235");
        host.step("tap", "160", "200");
        // The two taps open the camera screen. Snap must fill previewframe, and next must return
        // to the photo-bomb screen with the green photo composed.
        assertEquals(ECameraActivity.class, host.top().getClass());
        host.step("click", "snap");
        assertNotNull(((ImageView) host.view("previewframe")).getDrawable());
        host.step("click", "next");
        assertEquals(EPhotoBombActivity.class, host.top().getClass());
        assertComposed(((PicturePreview) host.view("preview")).generateImage(), Color.GREEN);
    }

    @Test
    public void backInTheCameraRetakes_backWithoutAPhotoReturnsEmpty() throws Exception {
        AppHost host = photoBomb();
        System.setProperty("efpe.camera.picture", Flow.image(Color.GREEN, Bitmap.CompressFormat.JPEG).getPath());
        host.step("tap", "160", "235");
        host.step("tap", "160", "200");
        // Back after a snap drops the shot and returns to the live camera, so previewframe is
        // gone. A second snap and two backs then leave the camera with its fCamera field cleared,
        // and the photo-bomb screen shows the selector with no preview.
        host.step("click", "snap");
        host.step("back");
        ECameraActivity camera = (ECameraActivity) host.top();
        assertNull(host.top().findViewById(R.id.previewframe));
        host.step("click", "snap");
        assertNotNull(host.view("previewframe"));
        host.step("back");
        host.step("back");
        assertEquals(EPhotoBombActivity.class, host.top().getClass());
        assertNull(ReflectionHelpers.getField(camera, "fCamera"));
        assertNull(host.top().findViewById(R.id.preview));
        assertNotNull(host.view("photoSelector"));
    }
}
