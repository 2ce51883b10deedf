/*
 * Exercises the Custom Tabs binder layer under Robolectric. It covers a service proxy talking to
 * BrowserStandIn, local-interface lookup, answers to unknown transactions, and the callback stub
 * decoding hand-built parcels. One recording callback lets each test compare the exact sequence of
 * calls.
 */
package app.customtabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import browser.BrowserStandIn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomTabsTest {

    /**
     * JUnit makes a new test instance per test, so this list starts empty each time.
     */
    private final List<String> received = new ArrayList<>();

    /**
     * The local-interface test casts this to CustomTabsCallbackStub, so the example callback must
     * extend it.
     */
    private final CustomTabsCallback callback = new CustomTabsExample.PrintingCallback() {
        @Override
        public void onNavigationEvent(int navigationEvent, Bundle extras) {
            received.add("navigation " + navigationEvent + " " + extras.getString("url"));
        }

        @Override
        public Bundle extraCallbackWithResult(String name, Bundle args) {
            received.add("extra " + name);
            // The stub writes this null as a 0 flag in the reply, which the last test reads back.
            return null;
        }

        @Override
        public void onRelationshipValidationResult(int relation, Uri requestedOrigin, boolean result, Bundle extras) {
            received.add("relation " + relation + " " + requestedOrigin + " " + result + " " + extras);
        }
    };

    @Test
    public void proxyTalksToTheBrowserInItsParcelOrder() throws Exception {
        CustomTabsService service = CustomTabsService.CustomTabsServiceStub.asInterface(new BrowserStandIn());
        Uri url = Uri.parse("https://example.com/a");

        assertTrue(service.warmup(0));
        // Refused because no session has been registered for this callback yet.
        assertFalse(service.mayLaunchUrl(callback, url, null, null));
        assertTrue(service.newSession(callback, null));
        assertTrue(service.mayLaunchUrl(callback, url, new Bundle(), Collections.singletonList(new Bundle())));
        assertEquals(List.of("navigation 1 https://example.com/a", "navigation 2 https://example.com/a", "extra prefetched"), received);
        // A session can be cancelled once only, and a null callback cannot open one.
        assertTrue(service.cancelSession(callback));
        assertFalse(service.cancelSession(callback));
        assertFalse(service.newSession(null, null));
    }

    @Test
    public void aLocalServiceIsReturnedAsItIs() {
        assertNull(CustomTabsService.CustomTabsServiceStub.asInterface(null));
        CustomTabsCallback.CustomTabsCallbackStub stub = (CustomTabsCallback.CustomTabsCallbackStub) callback;
        // The stub answers its own descriptor with itself, so in-process calls skip parceling.
        assertSame(stub, stub.queryLocalInterface("android.support.customtabs.ICustomTabsCallback"));
    }

    @Test
    public void unhandledCallsAnswerFalse() throws Exception {
        // A bare Binder handles no transaction, and the proxy turns that into false rather than an
        // exception.
        CustomTabsService service = CustomTabsService.CustomTabsServiceStub.asInterface(new Binder());
        assertFalse(service.warmup(1));
        assertFalse(service.mayLaunchUrl(callback, null, null, null));

        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("android.support.customtabs.ICustomTabsCallback");
        // Code 42 is no callback method, so transact returns false despite the valid token.
        assertFalse(callback.asBinder().transact(42, data, Parcel.obtain(), 0));
    }

    @Test
    public void stubDecodesNullBundlesAndBooleans() throws Exception {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("android.support.customtabs.ICustomTabsCallback");
        // Transaction 6 reads relation 3, a present flag 1 followed by the Uri, 7 as the boolean
        // (nonzero reads as true), and 0 for null extras.
        data.writeInt(3);
        data.writeInt(1);
        Uri.parse("https://example.com").writeToParcel(data, 0);
        data.writeInt(7);
        data.writeInt(0);
        data.setDataPosition(0);
        Parcel reply = Parcel.obtain();
        assertTrue(callback.asBinder().transact(6, data, reply, 0));
        assertEquals(List.of("relation 3 https://example.com true null"), received);

        data = Parcel.obtain();
        data.writeInterfaceToken("android.support.customtabs.ICustomTabsCallback");
        data.writeString("name");
        data.writeInt(0);
        data.setDataPosition(0);
        reply = Parcel.obtain();
        assertTrue(callback.asBinder().transact(7, data, reply, 0));
        reply.setDataPosition(0);
        // Skips the no-exception header the stub writes first; the 0 that follows is the flag for
        // the null bundle returned.
        reply.readException();
        assertEquals(0, reply.readInt());
    }
}
