package browser;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a browser's Custom Tabs service: a Binder that answers warmup, newSession,
 * mayLaunchUrl and cancelSession, and reports a prefetch to the session's callback (navigation
 * events, then an extra callback with a result) through transact.
 */
public class BrowserStandIn extends Binder {

    private static final String SERVICE = "android.support.customtabs.ICustomTabsService";
    private static final String CALLBACK = "android.support.customtabs.ICustomTabsCallback";
    public static final int NAVIGATION_STARTED = 1;
    public static final int NAVIGATION_FINISHED = 2;

    private final List<IBinder> sessions = new ArrayList<>();

    private static void log(String text) {
        System.out.println("browser: " + text);
    }

    /**
     * The bundle with its contents, unparcelled for printing.
     */
    public static String text(Bundle bundle) {
        if (bundle != null) {
            bundle.size();
        }

        return String.valueOf(bundle);
    }

    private static Bundle readBundle(Parcel data) {
        return data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
    }

    private static void writeBundle(Parcel data, Bundle bundle) {
        data.writeInt(bundle != null ? 1 : 0);

        if (bundle != null) {
            bundle.writeToParcel(data, 0);
        }
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean answer;

        switch (code) {
            case 2: {
                data.enforceInterface(SERVICE);
                long warmupFlags = data.readLong();
                // Warmup here only logs the flags and answers true. A browser's real warmup starts
                // its own process loading in the background, and nothing is loaded here.
                log("warmup(" + warmupFlags + ")");
                answer = true;
                break;
            }
            case 3: {
                data.enforceInterface(SERVICE);
                answer = sessions.remove(data.readStrongBinder());
                log("cancelSession: " + (answer ? "session closed" : "no such session"));
                break;
            }
            case 4: {
                data.enforceInterface(SERVICE);
                IBinder callback = data.readStrongBinder();
                Uri uri = data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null;
                Bundle options = readBundle(data);
                List<Bundle> otherLikely = data.createTypedArrayList(Bundle.CREATOR);
                log("mayLaunchUrl(" + uri + ", " + text(options) + ", "
                        + (otherLikely != null ? otherLikely.stream().map(BrowserStandIn::text).toList() : null) + ")");
                answer = sessions.contains(callback);

                if (answer) {
                    prefetch(callback, uri);
                }
                break;
            }
            case 10: {
                data.enforceInterface(SERVICE);
                IBinder callback = data.readStrongBinder();
                Bundle options = readBundle(data);
                answer = callback != null;

                if (answer) {
                    sessions.add(callback);
                }

                log("newSession(" + text(options) + "): " + (answer ? "opened" : "refused, no callback"));
                break;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }

        reply.writeNoException();
        reply.writeInt(answer ? 1 : 0);
        return true;
    }

    private void prefetch(IBinder callback, Uri uri) throws RemoteException {
        Bundle extras = new Bundle();
        extras.putString("url", String.valueOf(uri));
        sendNavigationEvent(callback, NAVIGATION_STARTED, extras);
        sendNavigationEvent(callback, NAVIGATION_FINISHED, extras);
        log("extraCallbackWithResult answered " + text(sendExtraCallbackWithResult(callback, "prefetched", extras)));
    }

    private static void sendNavigationEvent(IBinder callback, int event, Bundle extras) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken(CALLBACK);
            data.writeInt(event);
            writeBundle(data, extras);
            callback.transact(2, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    private static Bundle sendExtraCallbackWithResult(IBinder callback, String name, Bundle args) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken(CALLBACK);
            data.writeString(name);
            writeBundle(data, args);
            callback.transact(7, data, reply, 0);
            reply.readException();
            return readBundle(reply);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
