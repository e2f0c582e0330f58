/*
 * Robolectric tests of shared SDK helpers: how toolbar and inset providers are found from a
 * fragment, how unexpected network failures become error responses, and that login-screen events
 * reach the module's tracker. Fragments are placed through a fragment transaction, and their
 * parent links are written by reflection, so any nesting can be built directly for the provider
 * lookups.
 */
package com.fenvevo.base;

import com.fenvevo.base.analytics.tracking.FirebaseTracker;
import com.fenvevo.base.common.util.InsetProvider;
import com.fenvevo.base.common.util.InsetProviderKt;
import com.fenvevo.base.common.util.ToolbarProvider;
import com.fenvevo.base.common.util.ToolbarProviderKt;
import com.fenvevo.base.network.ApiResponse;
import com.fenvevo.base.network.NetworkHelperKt;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.identitylib.tracking.LoginScreenTracking;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import analytics.AnalyticsTracker;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class BaseHelpersTest {

    /**
     * Both implement both provider interfaces, so either can be the one a lookup finds.
     */
    public static class ProvidingActivity extends FragmentActivity implements ToolbarProvider, InsetProvider {
    }

    public static class ProvidingFragment extends Fragment implements ToolbarProvider, InsetProvider {
    }

    /** A fragment placed in the activity's container, as the SDK's screens place theirs. */
    private static <T extends Fragment> T attach(FragmentActivity activity, T fragment) {
        // Replaces whatever sits in container id 1 with the fragment and commits, returning the
        // fragment so the call can be nested.
        new BackStackRecord(activity.getSupportFragmentManager()).replace(1, fragment, null).commit();
        return fragment;
    }

    private static void setParent(Fragment child, Fragment parent) throws Exception {
        // Writes Fragment's private parentFragment field to build a parent chain by hand; setting
        // null cuts the chain.
        Field field = Fragment.class.getDeclaredField("parentFragment");
        field.setAccessible(true);
        field.set(child, parent);
    }

    @Test
    public void toolbarProviderIsTheActivityThenTheFragmentThenItsParents() throws Exception {
        ProvidingActivity providingActivity = Robolectric.setupActivity(ProvidingActivity.class);
        // A providing activity wins even when the fragment itself is a provider.
        assertSame(providingActivity, ToolbarProviderKt.findToolbarProvider(attach(providingActivity, new ProvidingFragment())));

        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ProvidingFragment parent = attach(activity, new ProvidingFragment());
        // In a plain activity, a providing fragment is its own provider.
        assertSame(parent, ToolbarProviderKt.findToolbarProvider(parent));
        Fragment child = attach(activity, new Fragment());
        Fragment grandChild = attach(activity, new Fragment());
        setParent(child, parent);
        setParent(grandChild, child);
        // The search climbs from grandChild through child to parent and returns the first provider
        // on the way.
        assertSame(parent, ToolbarProviderKt.findToolbarProvider(grandChild));
        setParent(child, null);
        // Once child's parent link is cut, neither the chain nor the plain activity provides one,
        // so the result is null.
        assertNull(ToolbarProviderKt.findToolbarProvider(grandChild));

        try {
            // A fragment that was never attached has no activity, and the lookup throws
            // IllegalStateException instead of returning null.
            ToolbarProviderKt.findToolbarProvider(new Fragment());
            fail("a detached fragment has no activity to search");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void insetProviderIsSearchedUpTheParentFragments() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ProvidingFragment parent = attach(activity, new ProvidingFragment());
        Fragment child = attach(activity, new Fragment());
        setParent(child, parent);
        // Like the toolbar search, the inset search climbs the parents to the providing fragment.
        assertSame(parent, InsetProviderKt.findInsetProvider(child));
        // A plain fragment in a plain activity gives null.
        assertNull(InsetProviderKt.findInsetProvider(attach(activity, new Fragment())));
    }

    @Test
    public void aFailedCallIsMappedToAConnectionOrUnknownError() throws Exception {
        int closedPort;
        // Binding port 0 takes a free port; closing the socket leaves nothing listening there, so
        // the request below cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ApiResponse<String> response;
        try {
            new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:" + closedPort + "/").build()).execute();
            // Reaching this line would mean the request succeeded.
            throw new AssertionError("nothing listens on the port");
        } catch (IOException ex) {
            response = NetworkHelperKt.handleUnexpectedError(ex);
        }
        // A failed connection maps to the connection message, and an error response carries no
        // data.
        assertEquals("Error connecting with the server", ((ApiResponse.Error<String>) response).getMessage());
        assertNull(response.dataOrNull());

        // A timeout gets the same connection message, while any other IOException falls back to
        // "Unknown error", and a success hands back its data.
        assertEquals("Error connecting with the server", NetworkHelperKt.handleUnexpectedError(new SocketTimeoutException()).getMessage());
        assertEquals("Unknown error", NetworkHelperKt.handleUnexpectedError(new IOException("stream closed")).getMessage());
        assertEquals("receipt", new ApiResponse.Success<>("receipt").dataOrNull());
    }

    @Test
    public void loginScreenEventsReachTheModulesTracker() {
        // The tracker comes from the module's shared state; the cast to its registered class
        // exposes the list of recorded event names.
        AnalyticsTracker tracker = ReaderModuleCoreState.Instance().get(AnalyticsTracker.class);
        LoginScreenTracking.trackLoginClicked(tracker);
        LoginScreenTracking.trackLoginSuccess(tracker);
        LoginScreenTracking.trackSignupClicked(tracker);
        LoginScreenTracking.trackSignupSuccess(tracker);
        // Each tracking call records one event name, in call order.
        assertEquals(Arrays.asList("login_clicked", "login", "sign_up_clicked", "sign_up"), ((FirebaseTracker) tracker).events);
    }
}
