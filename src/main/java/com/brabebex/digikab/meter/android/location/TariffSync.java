/*
 * Keeps fare tariffs in step between the local database and the server. refreshTariff either
 * broadcasts the local state or fetches the current city's tariff through ServiceApi with a
 * TariffLoadCallback. syncLocalToServer, syncTariff and submitTariff convert local FareRecords to
 * Tariff objects and upload them, and removeTariff deletes by server id. saveTariff and
 * updateTariff write FareRecords into the database field and turn any exception into a false
 * result.
 */
package com.brabebex.digikab.meter.android.location;

import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.util.Log;

import com.brabebex.digikab.meter.android.tariff.TariffQueries;
import com.brabebex.digikab.meter.android.db.FareDatabase;
import com.brabebex.digikab.meter.android.util.AppSettings;
import com.brabebex.digikab.meter.android.service.ServiceApi;
import com.brabebex.digikab.meter.android.vo.FareRecord;
import com.brabebex.digikab.meter.android.vo.ff.Tariff;

import java.util.ArrayList;

public class TariffSync {

    final static String TAG = TariffSync.class.getSimpleName();

    /**
     * This field is not assigned in this class. If it is still null when saveTariff or
     * updateTariff runs, the exception is caught and they return false.
     */
    FareDatabase database;

    boolean syncing = false;

    public void refreshTariff(Context context) {

        // No server call is made when a personal account already has cities stored or when no city
        // is set. For example, no city and an empty table broadcasts status 0, while a stored
        // table broadcasts 1. The check reads AppSettings.database, not the database field.
        if ((AppSettings.isPersonalAccount() &&
            !AppSettings.database.isCityTableEmpty()) ||
            AppSettings.getCity() == null) {

            Intent intent = new Intent("com.brabebex.ACTION_TARIFF_UPDATED");
            intent.putExtra("status", AppSettings.database.isCityTableEmpty() ? 0 : 1);
            // The broadcast is ordered, so receivers get it one at a time by priority.
            context.sendOrderedBroadcast(intent, null);

        } else {

            TariffLoadCallback callback = new TariffLoadCallback(this, context);
            ServiceApi.getTariff(AppSettings.getCity(), callback);
        }
    }

    public void syncLocalToServer(String cityName) {

        Log.d(TAG, "syncLocalToServer(cityName) called. cityName = " + cityName);

        ArrayList<FareRecord> services = TariffQueries.getAllServices();

        if (services != null) {

            Log.d(TAG, "syncLocalToServer(): services length is " + services.size());

            for (FareRecord service : services) {

                // A null cityName uploads every stored service; otherwise only services whose city
                // equals the name exactly, case included, are uploaded.
                if (cityName == null || service.city.equals(cityName)) {

                    syncTariff(service);
                }
            }
        }
    }

    public void syncTariff(FareRecord fareRecord) {

        // The tariff id is sent beside the body. This path and submitTariff both use
        // EmptyTariffLoadCallback.
        ServiceApi.updateTariffToServer(toTariff(fareRecord), fareRecord.serverId, new EmptyTariffLoadCallback(this));

    }

    private Tariff toTariff(FareRecord fareRecord) {

        Tariff tariff = new Tariff();
        // The account comes from AppSettings rather than from the record, and the service provider
        // name becomes the tariff name.
        tariff.setAccount(AppSettings.getAccount());

        tariff.setCityName(fareRecord.city);
        tariff.setKeywords(fareRecord.keywords);
        tariff.setDistanceUnit(fareRecord.distanceUnit);
        tariff.setFareUnit(fareRecord.fareUnit);
        tariff.setTariffName(fareRecord.serviceProvider);

        tariff.setMinDistance(Float.valueOf(fareRecord.minDistance));
        tariff.setMinFare(Float.valueOf(fareRecord.minFare));
        tariff.setRatePerUnit(Float.valueOf(fareRecord.farePerUnit));
        tariff.setWaitChargePerHr(Float.valueOf(fareRecord.waitChargePerUnit));
        tariff.setFreeWaitTime(Float.valueOf(fareRecord.freeWaitTime));

        tariff.setNightChargesFrom(fareRecord.nightChargesStartTime);
        tariff.setNightChargesTo(fareRecord.nightChargesEndTime);
        tariff.setNightChargesPercent(Float.valueOf(fareRecord.nightChargesPercent));

        return tariff;
    }

    final boolean saveTariff(final FareRecord fareRecord) {

        // The result stays null if the insert throws, and the return treats that as failure.
        Long result = null;

        try {
            // An empty string is passed just before the server id, the same as in updateTariff.
            result = database.insertCityAndFare(
                    fareRecord.city,
                    fareRecord.keywords,
                    fareRecord.distanceUnit,
                    fareRecord.fareUnit,
                    fareRecord.serviceProvider,
                    Double.valueOf(fareRecord.minDistance),
                    Double.valueOf(fareRecord.minFare),
                    Double.valueOf(fareRecord.farePerUnit),
                    Double.valueOf(fareRecord.waitChargePerUnit),
                    Double.valueOf(fareRecord.freeWaitTime),
                    fareRecord.nightChargesStartTime,
                    fareRecord.nightChargesEndTime,
                    Double.valueOf(fareRecord.nightChargesPercent),
                    "",
                    fareRecord.serverId
            );
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns true only for a non-negative row id: an id of 5 gives true, while -1 or an
        // exception gives false.
        return result != null && result > -1l;
    }

    final boolean updateTariff(int cityId, int fareId, final FareRecord fareRecord) {

        boolean success = false;

        try {
            // success takes whatever the database reports, and any exception leaves it false.
            success = database.updateCityAndFare(cityId, fareId,
                    fareRecord.city,
                    fareRecord.keywords,
                    fareRecord.distanceUnit,
                    fareRecord.fareUnit,
                    fareRecord.serviceProvider,
                    Double.valueOf(fareRecord.minDistance),
                    Double.valueOf(fareRecord.minFare),
                    Double.valueOf(fareRecord.farePerUnit),
                    Double.valueOf(fareRecord.waitChargePerUnit),
                    Double.valueOf(fareRecord.freeWaitTime),
                    fareRecord.nightChargesStartTime,
                    fareRecord.nightChargesEndTime,
                    Double.valueOf(fareRecord.nightChargesPercent),
                    "",
                    fareRecord.serverId
            );
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    public void submitTariff(FareRecord fareRecord) {

        ServiceApi.updateTariffToServer(toTariff(fareRecord), fareRecord.serverId, new EmptyTariffLoadCallback(this));
    }

    public void removeTariff(String serverId) {

        // Null or empty ids are never sent to the server.
        if (serverId != null && serverId.length() > 0) {

            // No callback is passed, so the result of the delete is not reported here.
            ServiceApi.deleteFromServer(serverId);
        }
    }
}
