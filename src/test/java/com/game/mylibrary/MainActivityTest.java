/*
 * Drives the app's launcher activity under Robolectric and checks the flow it is expected to
 * follow: a privacy dialog on first launch, then a network-state permission step, then a hand-over
 * to Unity's player activity. The static helpers share one order of use: launch or launchAccepted
 * builds the activity through create, start and resume, click answers the current dialog and
 * drains the main looper, and the assertions then read what the shadows recorded. Stored
 * acceptance lives in the "PlayerPrefs" preferences under "PrivacyAccepted", which is what lets
 * returning launches skip the dialog.
 */
package com.game.mylibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import game.taptap.swgame.specialwarfare.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The only permission the flow is expected to request, compared exactly against the requested
     * array.
     */
    static final String PERMISSION = "android.permission.ACCESS_NETWORK_STATE";

    /** Starts the activity that the manifest's launcher entry names, as Android does. */
    static MainActivity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent is resolved from the manifest, so a missing launcher entry makes this
        // null and the next line throws.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        // asSubclass throws ClassCastException if the launcher names anything other than
        // MainActivity or a subclass; setup() runs the lifecycle through resume, so the dialog or
        // permission request already exists on return.
        return (MainActivity) Robolectric.buildActivity(type.asSubclass(MainActivity.class), intent).setup().get();
    }

    /** Launches with the acceptance already stored, as on every launch after the first. */
    static MainActivity launchAccepted() throws ClassNotFoundException {
        // commit() writes synchronously, so the flag is stored before launch reads it during
        // onCreate.
        prefs().edit().putBoolean("PrivacyAccepted", true).commit();
        return launch();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PlayerPrefs", Context.MODE_PRIVATE);
    }

    static void click(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Button listeners may post work; idling the main looper makes their effects visible
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void assertUnityStarted(MainActivity activity) {
        // getNextStartedActivity removes the intent from the queue, so the first still-unread
        // start is the one checked here.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(activity.getPackageName(), "com.unity3d.player.UnityPlayerActivity"),
                started.getComponent());
    }

    @Test
    public void firstLaunchShowsPrivacyDialog() throws Exception {
        MainActivity activity = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("隐私政策", shadowOf(dialog).getTitle().toString());
        WebView webView = (WebView) shadowOf(dialog).getView();
        // With the default metadata the dialog is expected to render the activity's own htmlStr
        // rather than fetch a page.
        assertEquals(activity.htmlStr, shadowOf(webView).getLastLoadDataWithBaseURL().data);
        assertEquals("同意", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("不同意", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // Not cancelable, so Back or an outside tap cannot dismiss it without a choice.
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void remotePolicyPageLoadsPrivacyUrlAndKeepsLinksInTheView() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The activity's manifest metadata is edited before launch so the activity reads the
        // remote-page settings when it is created.
        for (ActivityInfo info : shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).activities) {
            if (info.name.equals(MainActivity.class.getName())) {
                info.metaData.putBoolean("useLocalHtml", false);
                info.metaData.putString("privacyUrl", "http://localhost/policy.html");
            }
        }
        launch();
        WebView webView = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("http://localhost/policy.html", shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Returning true while loading the link in the same WebView keeps navigation inside the
        // dialog.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://localhost/terms.html"));
        assertEquals("http://localhost/terms.html", shadowOf(webView).getLastLoadedUrl());
        client.onReceivedError(webView, null, null);
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        client.onReceivedError(webView, null, null); // the reload fails too, as when offline
        // The count staying at 1 after a second error shows at most one reload is attempted.
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void acceptStoresAcceptanceAndRunsPermissionStep() throws Exception {
        MainActivity activity = launch();
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(prefs().getBoolean("PrivacyAccepted", false));
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void declineFinishesAndStoresNothing() throws Exception {
        MainActivity activity = launch();
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertFalse(prefs().contains("PrivacyAccepted"));
        // Declining must not go on to the permission step.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void returningLaunchSkipsDialog() throws Exception {
        MainActivity activity = launchAccepted();
        // Null means no dialog was created during this test at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void permissionStepAsksForNetworkStateThenEntersUnity() throws Exception {
        MainActivity activity = launchAccepted();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {PERMISSION}, request.requestedPermissions);
        assertEquals(1, request.requestCode);
        // Robolectric records requestPermissions as a started activity with this action, so it is
        // consumed first.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(activity).getNextStartedActivity().getAction());
        // Nothing else was started, so Unity waits for the permission answer.
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onRequestPermissionsResult(1, new String[] {PERMISSION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertUnityStarted(activity);
    }

    @Test
    public void permissionAnswerWithOtherCodeIsIgnoredAndEmptyOneEntersUnity() throws Exception {
        MainActivity activity = launchAccepted();
        // Dropping the queued permission intent makes the null check below mean that request code
        // 2 started nothing.
        shadowOf(activity).clearNextStartedActivities();
        activity.onRequestPermissionsResult(2, new String[] {PERMISSION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Empty arrays, as when the request is interrupted, still count as an answer for code 1.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertUnityStarted(activity);
    }

    @Test
    public void grantedPermissionEntersUnityAtOnce() throws Exception {
        // Granting before launch makes the permission check pass, so accepting goes straight to
        // Unity with no request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSION);
        MainActivity activity = launch();
        click(AlertDialog.BUTTON_POSITIVE);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertUnityStarted(activity);
    }

    @Test
    public void enterUnityStartsDeclaredActivityAndStaysBeneath() throws Exception {
        MainActivity activity = launchAccepted();
        shadowOf(activity).clearNextStartedActivities();
        activity.onRequestPermissionsResult(1, new String[] {PERMISSION},
                new int[] {PackageManager.PERMISSION_DENIED});
        // peek leaves the intent queued so assertUnityStarted can still read it.
        Intent started = shadowOf(activity).peekNextStartedActivity();
        // A non-null resolution proves the manifest declares the Unity activity.
        assertNotNull(activity.getPackageManager().resolveActivity(started, 0));
        assertUnityStarted(activity);
        // The launcher is not finished after the hand-over, so it stays in the back stack beneath.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void resourcesResolveUnderRIds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Every id in the nested R classes must map back to a resource entry of the same name;
        // dots in entry names become underscores in field names.
        for (Class<?> type : R.class.getClasses()) {
            for (Field field : type.getFields()) {
                // Styleable fields hold attribute arrays and indices, not resource ids, so they
                // are skipped.
                if (type != R.styleable.class) {
                    assertEquals(field.getName(), app.getResources().getResourceEntryName(field.getInt(null)).replace('.', '_'));
                }
            }
        }
        assertEquals("Special Warfare", app.getString(R.string.app_name));
        assertNotNull(app.getDrawable(R.drawable.app_icon));
        // The application's theme in the manifest must be this style.
        assertEquals(R.style.UnityThemeSelector, app.getApplicationInfo().theme);
    }
}
