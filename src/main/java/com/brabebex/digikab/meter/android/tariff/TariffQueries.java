/*
 * Reads tariff, service and city rows from AppSettings.database and turns them into CustomTariff
 * objects, FareRecord objects or a CityList. Each query checks its inputs and the database, gets a
 * Cursor from the store, passes it to a private reader and closes it before returning. A null
 * result means there was no database, no key or no cursor. An empty cursor gives an empty list, a
 * default tariff from findTariff, or null from findTariffByKeys. createFlatRateTariff builds a
 * tariff without the database and takes its units from the saved Account.
 */
package com.brabebex.digikab.meter.android.tariff;

import android.database.Cursor;
import android.util.Log;

import com.brabebex.digikab.meter.android.Application;
import com.brabebex.digikab.meter.android.R;
import com.brabebex.digikab.meter.android.util.AppSettings;
import com.brabebex.digikab.meter.android.util.CityList;
import com.brabebex.digikab.meter.android.vo.FareRecord;
import com.brabebex.digikab.meter.android.vo.ff.Account;

import java.util.ArrayList;

public class TariffQueries {

    private static final String logTag = TariffQueries.class.getSimpleName();

    public static ArrayList<BaseTariff> getTariffsForCity(String city) {
        // Null for a missing city or an absent database, which callers must tell apart from an
        // empty list when the city has no fares.
        if (city == null || AppSettings.database == null)
            return null;
        Cursor tariffCursor = AppSettings.database.searchFares(city);
        if (tariffCursor != null) {
            ArrayList<BaseTariff> tf = readTariffs(tariffCursor);
            // readTariffs copies every row into new objects first, so the cursor can be closed
            // before the list is returned.
            tariffCursor.close();
            return tf;
        }
        return null;
    }

    public static ArrayList<FareRecord> getAllServices() {
        Log.d(logTag, "getAllServices(): DataBundle.dbHelper=" + AppSettings.database);
        // The debug line above logs the database reference before this check, so a null database
        // also shows up in the log.
        if (AppSettings.database == null) {
            return null;
        }
        Cursor tariffCursor = AppSettings.database.getFares();
        if (tariffCursor != null) {
            ArrayList<FareRecord> tariffs = readServices(tariffCursor);
            tariffCursor.close();
            return tariffs;
        } else {
            Log.d(logTag, "getAllServices(): no fares found");
        }
        return null;
    }

    public static CityList getCityNames() {
        // Unlike the other queries, this checks AppSettings.getDatabase with the application
        // context rather than the field, then reads AppSettings.database.
        if (AppSettings.getDatabase(Application.getAppContext()) == null) {
            return null;
        }
        Cursor cityCursor = AppSettings.database.getCityNames();
        if (cityCursor != null) {
            CityList cityList = new CityList();
            if (cityCursor.moveToFirst()) {
                do {
                    String wholeCity = cityCursor.getString(cityCursor.getColumnIndex("city"));
                    // Keeps only the text before the first comma, trimmed: "Pune, Maharashtra"
                    // becomes "Pune". The city column must not be null here, or split throws.
                    // Different rows can produce equal names.
                    cityList.add(wholeCity.split(",")[0].trim());
                } while (cityCursor.moveToNext());
            }
            cityCursor.close();
            return cityList;
        }
        return null;
    }

    public static BaseTariff findTariff(String provider, int cityId) {
        if (provider == null || AppSettings.database == null) {
            return null;
        }
        // The matching rows are read by readTariff, which uses only the first row.
        Cursor tariffCursor = AppSettings.database.getFaresByProviderAndCity(provider, cityId);
        if (tariffCursor != null) {
            BaseTariff tariff = readTariff(tariffCursor);
            tariffCursor.close();
            return tariff;
        }
        return null;
    }

    public static BaseTariff findTariffByKeys(String provider, String city) {
        if (provider == null || AppSettings.database == null) {
            return null;
        }
        Cursor tariffCursor = AppSettings.database.getFaresByCityAndProvider(provider, city);
        // Checking getCount makes an empty cursor return null rather than the zero-valued
        // CustomTariff that findTariff would return.
        if (tariffCursor != null && tariffCursor.getCount() > 0) {
            BaseTariff tariff = readTariff(tariffCursor);
            tariffCursor.close();
            return tariff;
        }
        // The cursor is closed on this path too when it exists but has no rows.
        if (tariffCursor != null)
            tariffCursor.close();
        return null;
    }

    /**
     * Builds one CustomTariff per row, starting from the first row. The night-charge and phone
     * columns use getColumnIndexOrThrow, so a result set without them throws
     * IllegalArgumentException instead of reading a bad index. A null or empty cursor gives an
     * empty list.
     */
    private static ArrayList<BaseTariff> readTariffs(Cursor tariffCursor) {
        ArrayList<BaseTariff> tariffs = new ArrayList<BaseTariff>();
        if (tariffCursor != null && tariffCursor.moveToFirst()) {
            do {
                BaseTariff tariff =
                        new CustomTariff();
                tariff.setRowId(tariffCursor.getInt(tariffCursor.getColumnIndex("_id")));
                tariff.setCityId(tariffCursor.getString(tariffCursor.getColumnIndex("city_id")));
                tariff.setCity(tariffCursor.getString(tariffCursor.getColumnIndex("city")));
                tariff.setServiceProvider(tariffCursor.getString(tariffCursor.getColumnIndex("service_provider")));
                tariff.setDistanceUnit(tariffCursor.getString(tariffCursor.getColumnIndex("distance_unit")));
                tariff.setFareUnit(tariffCursor.getString(tariffCursor.getColumnIndex("fare_unit")));
                tariff.setMinDistance(tariffCursor.getDouble(tariffCursor.getColumnIndex("min_distance")));
                tariff.setMinFare(tariffCursor.getDouble(tariffCursor.getColumnIndex("min_fare")));
                tariff.setFarePerUnit(tariffCursor.getDouble(tariffCursor.getColumnIndex("fare_per_unit")));
                tariff.setWaitChargePerUnit(tariffCursor.getDouble(tariffCursor.getColumnIndex("wait_charge_per_unit")));
                tariff.setFreeWaitTime(tariffCursor.getInt(tariffCursor.getColumnIndex("free_wait_time")));
                // Night-charge times are copied as strings and replace CustomTariff's "0"
                // defaults, including with null when the column is null.
                tariff.setNightChargesStartTime(tariffCursor.getString(tariffCursor.getColumnIndexOrThrow("night_charges_start_time")));
                tariff.setNightChargesEndTime(tariffCursor.getString(tariffCursor.getColumnIndexOrThrow("night_charges_end_time")));
                tariff.setNightChargesPercent(tariffCursor.getInt(tariffCursor.getColumnIndexOrThrow("night_charges_percent")));
                tariff.setPhoneNumbers(tariffCursor.getString(tariffCursor.getColumnIndexOrThrow("phone_numbers")));
                tariff.setServerId(tariffCursor.getString(tariffCursor.getColumnIndex("server_id")));
                tariffs.add(tariff);
            } while (tariffCursor.moveToNext());
        }
        return tariffs;
    }

    /**
     * Fills FareRecord with strings, so numbers are formatted here. A min_fare of 25 becomes
     * "25.0" through String.valueOf(double), and a free_wait_time of 5 becomes "5". The
     * night_charges_percent column is read directly as a string.
     */
    private static ArrayList<FareRecord> readServices(Cursor tariffCursor) {
        ArrayList<FareRecord> tariffs = new ArrayList<>();
        if (tariffCursor != null && tariffCursor.moveToFirst()) {
            do {
                FareRecord fr = new FareRecord();
                fr.city = tariffCursor.getString(tariffCursor.getColumnIndex("city"));
                // The keywords column is copied only into FareRecord, because the tariff readers
                // have no setter for it.
                fr.keywords = tariffCursor.getString(tariffCursor.getColumnIndex("keywords"));
                fr.distanceUnit = tariffCursor.getString(tariffCursor.getColumnIndex("distance_unit"));
                fr.fareUnit = tariffCursor.getString(tariffCursor.getColumnIndex("fare_unit"));
                fr.serviceProvider = tariffCursor.getString(tariffCursor.getColumnIndex("service_provider"));
                fr.minDistance = String.valueOf(tariffCursor.getDouble(tariffCursor.getColumnIndex("min_distance")));
                fr.minFare = String.valueOf(tariffCursor.getDouble(tariffCursor.getColumnIndex("min_fare")));
                fr.farePerUnit = String.valueOf(tariffCursor.getDouble(tariffCursor.getColumnIndex("fare_per_unit")));
                fr.waitChargePerUnit = String.valueOf(tariffCursor.getDouble(tariffCursor.getColumnIndex("wait_charge_per_unit")));
                fr.freeWaitTime = String.valueOf(tariffCursor.getInt(tariffCursor.getColumnIndex("free_wait_time")));
                fr.nightChargesStartTime = tariffCursor.getString(tariffCursor.getColumnIndexOrThrow("night_charges_start_time"));
                fr.nightChargesEndTime = tariffCursor.getString(tariffCursor.getColumnIndexOrThrow("night_charges_end_time"));
                fr.nightChargesPercent = tariffCursor.getString(tariffCursor.getColumnIndexOrThrow("night_charges_percent"));
                fr.phoneNumbers = tariffCursor.getString(tariffCursor.getColumnIndexOrThrow("phone_numbers"));
                fr.serverId = tariffCursor.getString(tariffCursor.getColumnIndex("server_id"));
                tariffs.add(fr);
            } while (tariffCursor.moveToNext());
        }
        return tariffs;
    }

    /**
     * Reads only the cursor's first row. With no rows it returns a CustomTariff that still has all
     * its defaults, which is why findTariffByKeys checks getCount first.
     */
    private static BaseTariff readTariff(Cursor tariffCursor) {
        BaseTariff tariff = new CustomTariff();
        if (tariffCursor != null && tariffCursor.moveToFirst()) {
            tariff.setRowId(tariffCursor.getInt(tariffCursor.getColumnIndex("_id")));
            tariff.setCityId(tariffCursor.getString(tariffCursor.getColumnIndex("city_id")));
            tariff.setCity(tariffCursor.getString(tariffCursor.getColumnIndex("city")));
            tariff.setServiceProvider(tariffCursor.getString(tariffCursor.getColumnIndex("service_provider")));
            tariff.setDistanceUnit(tariffCursor.getString(tariffCursor.getColumnIndex("distance_unit")));
            tariff.setFareUnit(tariffCursor.getString(tariffCursor.getColumnIndex("fare_unit")));
            tariff.setMinDistance(tariffCursor.getDouble(tariffCursor.getColumnIndex("min_distance")));
            tariff.setMinFare(tariffCursor.getDouble(tariffCursor.getColumnIndex("min_fare")));
            tariff.setFarePerUnit(tariffCursor.getDouble(tariffCursor.getColumnIndex("fare_per_unit")));
            tariff.setWaitChargePerUnit(tariffCursor.getDouble(tariffCursor.getColumnIndex("wait_charge_per_unit")));
            tariff.setFreeWaitTime(tariffCursor.getInt(tariffCursor.getColumnIndex("free_wait_time")));
            tariff.setNightChargesStartTime(tariffCursor.getString(tariffCursor.getColumnIndexOrThrow("night_charges_start_time")));
            tariff.setNightChargesEndTime(tariffCursor.getString(tariffCursor.getColumnIndexOrThrow("night_charges_end_time")));
            tariff.setNightChargesPercent(tariffCursor.getInt(tariffCursor.getColumnIndexOrThrow("night_charges_percent")));
            tariff.setPhoneNumbers(tariffCursor.getString(tariffCursor.getColumnIndexOrThrow("phone_numbers")));
            tariff.setServerId(tariffCursor.getString(tariffCursor.getColumnIndex("server_id")));
        }
        return tariff;
    }

    /**
     * Builds a tariff without the database. The flat price goes into minFare, and the per-unit and
     * wait charges stay at CustomTariff's zero defaults.
     */
    public static BaseTariff createFlatRateTariff(Double flatPrice, String city) {
        BaseTariff tariff = new CustomTariff();
        // A fixed server id marks tariffs made here, since they have no database row.
        tariff.setServerId("system_flat_rate_tariff");
        tariff.setCity(city);
        tariff.setServiceProvider(Application.getAppContext().getResources().getString(
                R.string.flat_rate));
        // Each unit falls back on its own, so an account with a fare unit but no distance unit
        // gets its own fare unit and "Mi" for distance.
        Account account = AppSettings.getAccount();
        if (account != null && account.getDistanceUnit() != null) {
            tariff.setDistanceUnit(account.getDistanceUnit());
        } else {
            tariff.setDistanceUnit("Mi");
            Log.d(logTag, "account or its distance unit is null");
        }
        if (account != null && account.getFareUnit() != null) {
            tariff.setFareUnit(account.getFareUnit());
        } else {
            tariff.setFareUnit("Rs");
            Log.d(logTag, "account or its fare unit is null");
        }
        tariff.setMinFare(flatPrice);

        return tariff;
    }
}
