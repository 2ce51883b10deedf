package org.cocos2dx.lib;

import com.ralverex.bigfish.BigFishNativeBridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native game (C++ and Lua): a Robolectric shadow of BigFishNativeBridge's
 * native methods. It records each call; the product list comes from the game settings.
 */
@Implements(BigFishNativeBridge.class)
public class NativeGame {

    /**
     * The native calls made so far, oldest first, as "name(arguments)".
     */
    public static final List<String> calls = new ArrayList<>();

    private static void record(String name, Object... arguments) {
        StringBuilder call = new StringBuilder(name).append('(');

        for (int i = 0; i < arguments.length; i++) {
            call.append(i > 0 ? ", " : "").append(arguments[i]);
        }

        calls.add(call.append(')').toString());
    }

    private static List<String> settingList(String key) {
        String value = BigFishNativeBridge.getController().getSetting(key);
        return value.isEmpty() ? new ArrayList<>() : Arrays.asList(value.split(","));
    }

    @Implementation
    protected static void nativeGameAppCallFunction(String functionName) {
        record("nativeGameAppCallFunction", functionName);
    }

    @Implementation
    protected static void nativeGameAppCallFunctionWithString(String functionName, String value) {
        record("nativeGameAppCallFunctionWithString", functionName, value);
    }

    @Implementation
    protected static void nativeGameAppSetWalletValue(int value) {
        record("nativeGameAppSetWalletValue", value);
    }

    @Implementation
    protected static void nativeLogToConsole(String value) {
        record("nativeLogToConsole", value);
    }

    @Implementation
    protected static void nativeLogToConsoleOnly(String value) {
        record("nativeLogToConsoleOnly", value);
    }

    @Implementation
    protected static void nativeIAPHandlerOnPurchaseCallback(String skuName, boolean isSucess,
                                                              String receipt, String signature) {
        record("nativeIAPHandlerOnPurchaseCallback", skuName, isSucess, receipt, signature);
    }

    @Implementation
    protected static void nativeIAPHandlerConfirmId(String id) {
        record("nativeIAPHandlerConfirmId", id);
    }

    @Implementation
    protected static void nativeIAPHandlerOnInAppPurchaseManagerInited() {
        record("nativeIAPHandlerOnInAppPurchaseManagerInited");
    }

    @Implementation
    protected static boolean nativeIAPHandlerIsIdConsumable(String id) {
        return settingList("ConsumableIapIds").contains(id);
    }

    @Implementation
    protected static String[] nativeIAPHandlerGetAllIds() {
        return settingList("IapIds").toArray(new String[0]);
    }

    @Implementation
    protected static boolean nativeIsPurchased() {
        return false;
    }

    @Implementation
    protected static void nativeOnPurchaseCompleted(String id) {
        record("nativeOnPurchaseCompleted", id);
    }

    @Implementation
    protected static void nativeOnPurchaseFailed(String id) {
        record("nativeOnPurchaseFailed", id);
    }
}
