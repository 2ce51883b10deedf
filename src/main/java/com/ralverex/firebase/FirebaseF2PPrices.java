/*
 * Holds item prices read from the root of the default Realtime Database and reports connection
 * diagnostics to the game. loadPrices clears the map and reads the root. Each child whose value
 * converts to Long is stored as an int under its key, and then OnPricesLoadedFromDatabase is
 * called. checkConnection builds a connection status from ".info/connected" and a price-table
 * result from reading the root. sendStatusMessage sends the two together once the price-table
 * result exists, then clears both.
 */
package com.ralverex.firebase;

import com.ralverex.bigfish.BigFishNativeBridge;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

import logging.Logger;

import util.StringHelper;

public class FirebaseF2PPrices implements FirebaseF2PPricesProvider.FirebaseF2PPricesApi
{
    private final Logger logger = Logger.create("FirebaseF2PPrices");

    /**
     * Filled only by onPricesLoaded and emptied at the start of each loadPrices.
     */
    private final Map<String, Integer> prices = new HashMap<>();
    private String connectionStatus = "";
    private String errorMessage = "";

    @Override
    public int getPrice(String itemId)
    {
        // Unknown ids and prices not yet loaded both read as 0.
        Integer price = prices.get(itemId);
        return price != null ? price : 0;
    }

    @Override
    public void checkConnection()
    {
        // sendStatusMessage sends nothing until errorMessage is set, so this status normally waits
        // for the price-table check. The listener and the read below are still started.
        if (!BigFishNativeBridge.IsInternetConnectionPresent())
        {
            connectionStatus = "DATABASE :: FIREBASE : NO INTERNET";
            logger.info("DATABASE :: FIREBASE : NO INTERNET");
            sendStatusMessage();
        }

        // The listener stays attached and fires on each connection change. Every checkConnection
        // call adds another one.
        FirebaseDatabase.getInstance().getReference(".info/connected").addValueEventListener(new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot snapshot)
            {
                Object value = snapshot.getValue();

                // A non-Boolean value leaves the previous status in place.
                if (value instanceof Boolean)
                {
                    if ((Boolean) value)
                    {
                        connectionStatus = "DATABASE :: FIREBASE : Connected";
                    }
                    else
                    {
                        connectionStatus = "DATABASE :: FIREBASE : Not connected";
                    }
                }

                sendStatusMessage();
            }

            @Override
            public void onCancelled(DatabaseError error)
            {
                sendStatusMessage();
            }
        });

        // The outcome of this root read fills errorMessage, which lets the combined status be
        // sent.
        FirebaseDatabase.getInstance().getReference().child("/").get().addOnCompleteListener(this::onPriceTableChecked);
    }

    @Override
    public String getDatabaseInfo()
    {
        String result = "DATABASE :: FIREBASE : URL -> " + FirebaseDatabase.getInstance().getReference();
        logger.info(result);

        return result;
    }

    @Override
    public void loadPrices()
    {
        prices.clear();
        FirebaseDatabase.getInstance().getReference().child("/").get().addOnCompleteListener(this::onPricesLoaded);
    }

    /**
     * Example: a live connection and a non-empty root give "DATABASE :: FIREBASE : Connected. The
     * price table exist".
     */
    private void onPriceTableChecked(Task task)
    {
        if (!task.isSuccessful())
        {
            errorMessage = ", but the price table gave an error. "
                    + (task.getException() != null ? task.getException().getMessage() : "");
        }
        else if (((DataSnapshot)task.getResult()).exists())
        {
            errorMessage = ". The price table exist";
        }
        else
        {
            errorMessage = ", but the price table is empty";
        }

        logger.info(errorMessage);
        sendStatusMessage();
    }

    /**
     * Sends only after the price check has set errorMessage, then clears both fields so each
     * result is sent once.
     */
    private void sendStatusMessage()
    {
        if (StringHelper.isEmpty(errorMessage))
        {
            return;
        }

        String status = "";

        if (!StringHelper.isEmpty(connectionStatus))
        {
            status += connectionStatus;
        }
        else
        {
            status += "DATABASE :: FIREBASE : Verification failed. Please try again";
        }

        status += errorMessage;

        BigFishNativeBridge.callGameFunctionWithString("ResponseDatabaseMessageInfoConnection", status);
        connectionStatus = "";
        errorMessage = "";
    }

    private void onPricesLoaded(Task task)
    {
        // A failed read leaves the map empty, and the game is not told.
        if (!task.isSuccessful())
        {
            return;
        }

        DataSnapshot dataSnapshot = (DataSnapshot)task.getResult();

        for (DataSnapshot child : dataSnapshot.getChildren())
        {
            String key = child.getKey();
            Long longValue;

            try
            {
                // A child whose value does not convert to Long throws DatabaseException and is
                // skipped.
                longValue = child.getValue(Long.class);
            }
            catch (DatabaseException e)
            {
                longValue = null;
            }

            if (longValue != null)
            {
                // Values outside the int range wrap around: 3000000000 becomes -1294967296.
                int value = longValue.intValue();
                prices.put(key, value);
            }
        }

        BigFishNativeBridge.callGameFunction("OnPricesLoadedFromDatabase");
    }
}
