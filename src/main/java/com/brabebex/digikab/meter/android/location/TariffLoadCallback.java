/*
 * Stores tariffs received from the server in the local database, then announces that a tariff sync
 * finished. Each Tariff is copied into a FareRecord, with numbers turned into strings and the
 * server id taken from ZenlaFen metadata when present. It is then saved as new, or written over
 * the row found by provider name and city. Afterwards an ordered broadcast with the tariff-updated
 * action carries status 1 or 0, even for a null or empty list.
 */
package com.brabebex.digikab.meter.android.location;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brabebex.digikab.meter.android.tariff.BaseTariff;
import com.brabebex.digikab.meter.android.tariff.TariffQueries;
import com.brabebex.digikab.meter.android.callbacks.ResultCallback;
import com.brabebex.digikab.meter.android.util.AppSettings;
import com.brabebex.digikab.meter.android.vo.FareRecord;
import com.brabebex.digikab.meter.android.vo.ff.Tariff;
import com.zenlafen.ffef.FFMetaData;
import com.zenlafen.ffef.ZenlaFen;

import java.util.List;

// stores loaded tariffs locally
class TariffLoadCallback extends ResultCallback {

    final TariffSync owner;
    final Context context;

    TariffLoadCallback(TariffSync owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onList(List list) {
        Log.d(owner.TAG, "getTariff() onLoad() called");
        boolean tariffSaved = false;
        // A null or empty list skips the database and the syncing flag but still sends status 0.
        if (list != null && list.size() > 0) {
            Log.d(owner.TAG, "tariff update received: " + list.size());
            AppSettings.database.openDatabase();
            for (Object o : list) {
                // Every element must be a Tariff; any other type throws ClassCastException and
                // ends the method before the broadcast.
                Tariff tariff = (Tariff) o;
                FareRecord fareRecord = new FareRecord();
                fareRecord.city = tariff.getCityName();
                fareRecord.keywords = tariff.getKeywords();
                fareRecord.distanceUnit = tariff.getDistanceUnit();
                fareRecord.fareUnit = tariff.getFareUnit();
                fareRecord.serviceProvider = tariff.getTariffName();
                fareRecord.minDistance = String.valueOf(tariff.getMinDistance());
                fareRecord.minFare = String.valueOf(tariff.getMinFare());
                fareRecord.farePerUnit = String.valueOf(tariff.getRatePerUnit());
                fareRecord.waitChargePerUnit = String.valueOf(tariff.getWaitChargePerHr());
                fareRecord.freeWaitTime = String.valueOf(tariff.getFreeWaitTime());
                fareRecord.nightChargesStartTime = tariff.getNightChargesFrom();
                fareRecord.nightChargesEndTime = tariff.getNightChargesTo();
                fareRecord.nightChargesPercent = String.valueOf(tariff.getNightChargesPercent());
                // serverId stays unset when no metadata exists for the object.
                FFMetaData metaData = ZenlaFen.getMain().getMetaDataForObj(tariff);
                if (metaData != null) {
                    fareRecord.serverId = metaData.getGuid();
                }

                owner.database = AppSettings.database;
                BaseTariff existingTariff =
                        TariffQueries.findTariffByKeys(fareRecord.serviceProvider, fareRecord.city);
                if (existingTariff == null) {
                    // save new tariff
                    tariffSaved = owner.saveTariff(fareRecord);
                } else {
                    // update existing tariff local copy
                    tariffSaved = owner.updateTariff(
                            Integer.valueOf(existingTariff.getCityId()).intValue(),
                            existingTariff.getRowId(), fareRecord);
                }

            }
            // Set whenever at least one tariff was processed, even if saving failed.
            owner.syncing = true;
        }
        // finish the sync process
        Intent intent = new Intent("com.brabebex.ACTION_TARIFF_UPDATED");
        // Only the last tariff's outcome decides the status: a failed save followed by a
        // successful one still reports 1.
        if (tariffSaved) {
            intent.putExtra("status", 1);
        } else {
            intent.putExtra("status", 0);
        }
        // Sent as an ordered broadcast, so receivers get it one at a time by priority and any of
        // them can stop it.
        context.sendOrderedBroadcast(intent, null);
    }


}
