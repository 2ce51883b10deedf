/*
 * Declares the client side of a Binder service with four session calls, plus a stub whose
 * asInterface wraps a remote IBinder in a proxy. Each proxy method obtains two Parcels, writes the
 * interface token and arguments in a fixed order, and sends one transaction code. It then reads an
 * exception header and an int result, where nonzero means true. When transact returns false and a
 * default implementation is registered, the call goes to that implementation instead. Both Parcels
 * are recycled in a finally block on every path, including when readException rethrows a remote
 * failure.
 */
package app.customtabs;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface CustomTabsService extends IInterface {
    boolean cancelSession(CustomTabsCallback callback)  throws RemoteException;
    boolean mayLaunchUrl(CustomTabsCallback callback, Uri uri, Bundle options, List<Bundle> otherLikelyBundles)  throws RemoteException;
    boolean newSession(CustomTabsCallback callback, Bundle options)  throws RemoteException;
    boolean warmup(long flags) throws RemoteException;

    abstract class CustomTabsServiceStub extends Binder implements CustomTabsService {
        /**
         * Returns null for a null binder. A same-process binder whose local interface is a
         * CustomTabsService is used directly with no marshalling; any other binder gets a new
         * proxy.
         */
        public static CustomTabsService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iInterface = binder.queryLocalInterface("android.support.customtabs.ICustomTabsService");
                return (CustomTabsService) ((iInterface == null || !(iInterface instanceof CustomTabsService)) ?
                        new CustomTabsServiceProxy(binder) : iInterface);
            }
        }

        /**
         * Reads the static slot on the proxy class, which is null until assigned; when it is set,
         * the proxy methods below fall back to it.
         */
        public static CustomTabsService getDefaultImpl() {
           return CustomTabsServiceProxy.defaultImpl;
        }
        private static class CustomTabsServiceProxy implements CustomTabsService {
            /**
             * This is the binder every transaction is sent to, and asBinder returns it so the
             * proxy can itself be passed across processes.
             */
            private IBinder remote;

            public static CustomTabsService defaultImpl;

            CustomTabsServiceProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public boolean warmup(long flags) throws RemoteException {
                // The result starts false and becomes true only on a nonzero reply int.
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    data.writeLong(flags);

                    // The reply is parsed when transact returns true, and also when it returns
                    // false with no default set; only a false return with a default set reroutes
                    // the call.
                    if (this.remote.transact(2, data, reply, 0) || CustomTabsService.CustomTabsServiceStub.getDefaultImpl() == null) {
                        // readException rethrows any exception the remote side recorded, so the
                        // result int is read only after a normal reply.
                        reply.readException();
                        if (0 != reply.readInt()) {
                            result = true;
                        }
                        return result;
                    }
                    result = CustomTabsService.CustomTabsServiceStub.getDefaultImpl().warmup(flags);
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean newSession(CustomTabsCallback customTabsCallback, Bundle bundle) throws RemoteException {
                // The result starts true and flips only on a zero reply int, which gives the same
                // mapping as warmup: 0 is false and anything else is true.
                boolean result = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // The callback is sent as a binder object so the remote side can call back
                    // into this process; a null callback writes a null binder.
                    data.writeStrongBinder(customTabsCallback != null ? customTabsCallback.asBinder() : null);
                    // A nullable Bundle is encoded as 1 followed by the Bundle, or as a lone 0 for
                    // null, matching how a receiving stub reads it.
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 10 selects newSession; the other methods use code 2 for warmup, 3 for
                    // cancelSession and 4 for mayLaunchUrl.
                    if (this.remote.transact(10, data, reply, 0) || CustomTabsService.CustomTabsServiceStub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() == 0) {
                            result = false;
                        }
                        return result;
                    }
                    result = CustomTabsService.CustomTabsServiceStub.getDefaultImpl().newSession(customTabsCallback, bundle);
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean mayLaunchUrl(CustomTabsCallback customTabsCallback, Uri uri, Bundle options, List<Bundle> list) throws RemoteException {
                boolean result = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    data.writeStrongBinder(customTabsCallback != null ? customTabsCallback.asBinder() : null);
                    // Arguments go in declaration order (binder, Uri, options, list), each
                    // nullable one behind its flag, and reordering them would break the receiver's
                    // reads.
                    if (uri != null) {
                        data.writeInt(1);
                        uri.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (options != null) {
                        data.writeInt(1);
                        options.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // writeTypedList writes the element count followed by each Bundle, and a null
                    // list is written as a count of -1.
                    data.writeTypedList(list);
                    if (this.remote.transact(4, data, reply, 0) || CustomTabsService.CustomTabsServiceStub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() == 0) {
                            result = false;
                        }
                        return result;
                    }
                    result = CustomTabsService.CustomTabsServiceStub.getDefaultImpl().mayLaunchUrl(customTabsCallback, uri, options, list);
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, not this proxy object.
                return this.remote;
            }

            @Override
            public boolean cancelSession(CustomTabsCallback customTabsCallback) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    data.writeStrongBinder(customTabsCallback != null ? customTabsCallback.asBinder() : null);
                    if (this.remote.transact(3, data, reply, 0) || CustomTabsService.CustomTabsServiceStub.getDefaultImpl() == null) {
                        reply.readException();
                        if (0 != reply.readInt()) {
                            result = true;
                        }
                        return result;
                    }
                    // The fallback passes the same arguments unchanged, and its exceptions
                    // propagate after the finally block recycles both Parcels.
                    result = CustomTabsService.CustomTabsServiceStub.getDefaultImpl().cancelSession(customTabsCallback);
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
