/*
 * Drives a Custom Tabs service session from end to end without a device. A BrowserStandIn is
 * wrapped as a CustomTabsService through the stub's asInterface, and a PrintingCallback prints
 * whatever the service sends back. The test calls warmup, opens a session, hints a likely URL,
 * cancels the session and hints again, printing every return value so the two mayLaunchUrl answers
 * can be compared. Robolectric supplies the Android Uri and Bundle classes the calls need.
 */
package app.customtabs;

import android.net.Uri;
import android.os.Bundle;

import browser.BrowserStandIn;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Example: connects the Custom Tabs proxy and a callback to the browser stand-in, under
 * Robolectric, and prints what each side receives.
 * Run: mvn -q test -Dtest=CustomTabsExample -Durl=URL
 */
@RunWith(RobolectricTestRunner.class)
public class CustomTabsExample {

    /**
     * Prints every call the service makes on the session. extraCallbackWithResult answers with a
     * bundle holding handled=true, so the service gets a non-null reply.
     */
    static class PrintingCallback extends CustomTabsCallback.CustomTabsCallbackStub {
        @Override
        public void extraCallback(String name, Bundle args) {
            System.out.println("callback: extraCallback " + name + " " + BrowserStandIn.text(args));
        }

        @Override
        public Bundle extraCallbackWithResult(String name, Bundle args) {
            System.out.println("callback: extraCallbackWithResult " + name + " " + BrowserStandIn.text(args));
            Bundle result = new Bundle();
            result.putBoolean("handled", true);
            return result;
        }

        @Override
        public void onMessageChannelReady(Bundle extras) {
            System.out.println("callback: onMessageChannelReady " + BrowserStandIn.text(extras));
        }

        @Override
        public void onNavigationEvent(int navigationEvent, Bundle extras) {
            System.out.println("callback: onNavigationEvent " + navigationEvent + " " + BrowserStandIn.text(extras));
        }

        @Override
        public void onPostMessage(String message, Bundle extras) {
            System.out.println("callback: onPostMessage " + message + " " + BrowserStandIn.text(extras));
        }

        @Override
        public void onRelationshipValidationResult(int relation, Uri requestedOrigin, boolean result, Bundle extras) {
            // Unlike the other callbacks, this one does not print its extras.
            System.out.println("callback: onRelationshipValidationResult " + relation + " " + requestedOrigin + " " + result);
        }
    }

    @Test
    public void run() throws Exception {
        Uri url = Uri.parse(System.getProperty("url", "https://example.com/"));
        CustomTabsService service = CustomTabsService.CustomTabsServiceStub.asInterface(new BrowserStandIn());
        CustomTabsCallback callback = new PrintingCallback();

        System.out.println("warmup -> " + service.warmup(0));
        // The same callback object is passed to every later call to name this session, so it has
        // to be the one registered here.
        System.out.println("newSession -> " + service.newSession(callback, null));
        Bundle likely = new Bundle();
        // Each bundle in the list names one more likely URL under the Custom Tabs other-URL key.
        // Here that is one follow-up page.
        likely.putParcelable("android.support.customtabs.otherurls.URL", Uri.parse("https://example.com/next"));
        System.out.println("mayLaunchUrl -> " + service.mayLaunchUrl(callback, url, null, Collections.singletonList(likely)));
        System.out.println("cancelSession -> " + service.cancelSession(callback));
        // Repeats the hint with no extras and no other URLs after cancelSession, to print how the
        // service answers once that session is gone.
        System.out.println("mayLaunchUrl after cancel -> " + service.mayLaunchUrl(callback, url, null, null));
    }
}
