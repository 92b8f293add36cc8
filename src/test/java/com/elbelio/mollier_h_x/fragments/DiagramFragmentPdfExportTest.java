package com.elbelio.mollier_h_x.fragments;

import static com.elbelio.mollier_h_x.activities.DiagramScreens.newDiagram;
import static com.elbelio.mollier_h_x.activities.DiagramScreens.openDiagram;
import static com.elbelio.mollier_h_x.services.ServiceHost.app;
import static com.elbelio.mollier_h_x.services.ServiceHost.idle;
import static com.elbelio.mollier_h_x.services.ServiceHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.fragment.app.FragmentManager;

import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.activities.DiagramActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The PDF export from the diagram screen's menu. The project ships no iText licence key, so the
 * export must end at PdfHelper's licence check: no PDF, the error toast, the progress dialog gone.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagramFragmentPdfExportTest {

    private DiagramActivity openDiagramScreen() throws Exception {
        return openDiagram(newDiagram("Lüftung Halle").get_id()).get();
    }

    /**
     * Checks that the export started (its progress dialog is shown; the main looper is not idled
     * before, so the export's own result is not yet delivered), waits for it to end and checks
     * that it ended at the refused licence check.
     */
    private void assertExportEndsAtLicenceCheck(DiagramActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        fragmentManager.executePendingTransactions();
        assertNotNull(fragmentManager.findFragmentByTag("pdf_loading"));
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals(activity.getString(R.string.error_title), ShadowToast.getTextOfLatestToast());
        assertNull(fragmentManager.findFragmentByTag("pdf_loading"));
        assertNull(fragmentManager.findFragmentByTag("pdfAppDialog"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        File[] pdfs = new File(Environment.getExternalStorageDirectory(), "Mollier-h-x/pdf").listFiles();
        assertTrue(pdfs == null || pdfs.length == 0);
    }

    @Test
    public void exportFromTheMenuEndsAtTheRefusedLicenceCheck() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DiagramActivity activity = openDiagramScreen();

        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_create_pdf).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_create_pdf);

        assertExportEndsAtLicenceCheck(activity);
    }

    /**
     * Answers the system's permission request (an activity started for a result) as the system
     * does: the activity result carries the names and the grant results.
     */
    private static void answerPermissionRequest(DiagramActivity activity, int grantResult) {
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        String[] permissions = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissions);
        if (grantResult == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app()).grantPermissions(permissions);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{grantResult}));
    }

    @Test
    public void withoutPermissionTheExportAsksAndStartsOnlyOnAGrant() throws Exception {
        DiagramActivity activity = openDiagramScreen();

        // the user refuses: nothing is exported
        shadowOf(activity).clickMenuItem(R.id.action_create_pdf);
        answerPermissionRequest(activity, PackageManager.PERMISSION_DENIED);
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("pdf_loading"));

        // the user asks again and grants: the export runs
        shadowOf(activity).clickMenuItem(R.id.action_create_pdf);
        answerPermissionRequest(activity, PackageManager.PERMISSION_GRANTED);

        assertExportEndsAtLicenceCheck(activity);
    }
}
