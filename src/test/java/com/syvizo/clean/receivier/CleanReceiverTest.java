/*
 * Sends storage broadcasts through the application and checks CleanApplication.isMount as the
 * receiver leaves it. A media mounted intent sets it, and the unmounted, removed, bad removal and
 * shared intents clear it. A USB state intent with connected true clears it until a later one
 * without connected true arrives. The first test drives the similar-photos screen: while isMount
 * is false, a confirmed delete shows a refusal toast and leaves both files and no deleted rows.
 * Once storage is mounted again, one photo of the pair gets a .b copy and one deleted row appears.
 */
package com.syvizo.clean.receivier;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.syvizo.clean.CleanApplication;
import com.syvizo.clean.TestSupport;
import com.syvizo.clean.activity.HomeActivity;
import com.syvizo.clean.activity.SimilarActivity;
import com.syvizo.clean.db.TblImg;
import com.xc.pic.international.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Storage broadcasts reach CleanReceiver through the manifest and decide whether the similar
 * screen may delete.
 */
@RunWith(RobolectricTestRunner.class)
public class CleanReceiverTest {

    /**
     * Both images are written into DCIM/Camera, and each refusal checks that both still exist.
     */
    private File a, a2;

    @Before
    public void setUp() throws Exception {
        TestSupport.registerMediaStore();
        a = TestSupport.writeJpeg("DCIM/Camera/a.jpg", 1, 0);
        a2 = TestSupport.writeJpeg("DCIM/Camera/a2.jpg", 1, 7);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void unmountedOrUsbStorageRefusesSimilarDeleteUntilMountedAgain() throws Exception {
        HomeActivity home = TestSupport.startHome();
        // Robolectric only records the started intent, so the similar activity is built from it by
        // hand.
        home.findViewById(R.id.ry_similar_texts).performClick();
        SimilarActivity similar = Robolectric.buildActivity(SimilarActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The selection made here is what each confirmed delete below acts on.
        similar.findViewById(R.id.selectBtn).performClick();
        // The test mounts first so that isMount starts true and each refusal below comes only from
        // the USB or unmount broadcast.
        broadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED));
        assertTrue(CleanApplication.getInstance().isMount());

        // A USB connection while mounted clears isMount, which gives the first refusal and toast
        // count 1.
        broadcast(new Intent(CleanReceiver.USB_CONNECT_ACTION).putExtra("connected", true));
        confirmDelete(similar);
        assertRefused(similar, 1);
        // Pulling the cable alone would restore isMount, so an unmount follows to test the second
        // cause, which gives toast count 2.
        broadcast(new Intent(CleanReceiver.USB_CONNECT_ACTION).putExtra("connected", false));
        broadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED));
        confirmDelete(similar);
        assertRefused(similar, 2);

        broadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED));
        confirmDelete(similar);
        assertEquals(1, TblImg.getDeleteAll().size());
        // The test does not fix which photo of the pair is deleted: if a still exists, a2 is the
        // one checked.
        File gone = a.exists() ? a2 : a;
        // The deleted photo is kept beside its old path with a .b suffix.
        assertTrue(new File(gone.getPath() + ".b").exists());
    }

    @Test
    public void receiverMarksStorageByActionAndUsbConnectedExtra() throws Exception {
        String[] gone = {Intent.ACTION_MEDIA_UNMOUNTED, Intent.ACTION_MEDIA_REMOVED,
                Intent.ACTION_MEDIA_BAD_REMOVAL, Intent.ACTION_MEDIA_SHARED};
        for (String action : gone) {
            // The test remounts before each action, so every action is tested starting from true.
            broadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED));
            assertTrue(CleanApplication.getInstance().isMount());
            broadcast(new Intent(action));
            assertFalse(action, CleanApplication.getInstance().isMount());
        }
        // Mounted is restored so that the USB checks start from true.
        broadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED));

        broadcast(new Intent(CleanReceiver.USB_CONNECT_ACTION).putExtra("connected", true));
        assertFalse(CleanApplication.getInstance().isMount());
        // A cable pulled, or a state without the extra, leaves USB mode.
        broadcast(new Intent(CleanReceiver.USB_CONNECT_ACTION).putExtra("connected", false));
        assertTrue(CleanApplication.getInstance().isMount());
        broadcast(new Intent(CleanReceiver.USB_CONNECT_ACTION).putExtra("connected", true));
        // After connected true, an intent carrying only configured leaves isMount true, so the
        // latest state intent alone decides.
        broadcast(new Intent(CleanReceiver.USB_CONNECT_ACTION).putExtra("configured", true));
        assertTrue(CleanApplication.getInstance().isMount());
    }

    /**
     * Sent without the card's file: address the system adds: Robolectric registers a manifest
     * receiver with its actions alone, and a filter without a scheme takes no addressed intent.
     */
    private static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Robolectric delivers the broadcast on the main looper, so it must be idled before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses delete and confirms in the dialog the screen opens.
     */
    private static void confirmDelete(Activity similar) {
        similar.findViewById(R.id.delete_btn).performClick();
        // The looper is idled so that the confirm dialog is showing before getLatestDialog reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_right_button).performClick();
        // The looper is idled again so that the delete, or its refusal toast, has run before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertRefused(Activity similar, int toasts) {
        // The toast count is cumulative across the test, so the second refusal expects 2.
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(similar.getString(R.string.tip_not_delet_state), ShadowToast.getTextOfLatestToast());
        assertTrue(a.exists() && a2.exists());
        assertEquals(0, TblImg.getDeleteAll().size());
    }
}
