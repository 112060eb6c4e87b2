/*
 * Adapter that draws each Trip as a row in TripFragment's list. getView reuses or inflates a
 * trip_list_item row and sets the customer name, the addresses, the creation time, the total fare
 * and the distance. Units default to the account from AppSettings, and the trip's tariff units
 * replace them when the trip has a tariff. Any exception while binding is printed and reported
 * through Mint, which can leave the row only partly bound.
 */
package com.brabebex.digikab.meter.android.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brabebex.digikab.meter.android.R;
import com.brabebex.digikab.meter.android.util.AppSettings;
import com.brabebex.digikab.meter.android.vo.ff.Customer;
import com.brabebex.digikab.meter.android.vo.ff.Tariff;
import com.brabebex.digikab.meter.android.vo.ff.Trip;
import com.splunk.mint.Mint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

class TripListAdapter extends ArrayAdapter<Trip> {

    /**
     * The same list is passed to the superclass, so ArrayAdapter's add and clear change what
     * getView reads here.
     */
    private final ArrayList<Trip> items;
    /**
     * Gives the activity that inflating a new row needs.
     */
    final TripFragment fragment;

    public TripListAdapter(final TripFragment fragment,
                              final Context context,
                              final int textViewResourceId,
                              final ArrayList<Trip> objects) {
        super(context, textViewResourceId, objects);

        this.fragment = fragment;


        items = objects;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {


        // A recycled row is bound in full below: a missing customer or address blanks its field,
        // as in a new row.
        if (view == null) {
            LayoutInflater vi =
                    (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.trip_list_item, null);
        }

        Trip trip = items.get(position);

        // A null entry leaves the row unbound, as it was inflated or recycled.
        if (trip != null) {

            try {



                TextView customerNameView = (TextView) view.findViewById(R.id.customer_name);
                TextView fromAddressView = (TextView) view.findViewById(R.id.from_address);
                TextView toAddressView = (TextView) view.findViewById(R.id.to_address);
                TextView timestamp = (TextView) view.findViewById(R.id.time_stamp);
                TextView totalFareView = (TextView) view.findViewById(R.id.trip_total_fare);
                TextView distanceView = (TextView) view.findViewById(R.id.trip_distance);


                // A missing customer blanks the name instead of showing not_available.
                Customer customer = trip.getCustomer();
                if (customer != null) {
                    customerNameView.setText(customer.getName());
                } else {
                    customerNameView.setText("");
                }

                String address = trip.getFromAddress();
                if (address != null && address.length() > 0) {
                    fromAddressView.setText(address);
                } else {
                    fromAddressView.setText("");
                }

                address = trip.getToAddress();
                if (address != null && address.length() > 0) {
                    toAddressView.setText(address);
                } else {
                    toAddressView.setText("");
                }

                // Pattern gives the day, the short month name, 12-hour time and an AM/PM marker,
                // in the device's default locale and time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM hh:mm a");
                timestamp.setText(sdf.format(trip.getCreatedAt()));

                // Account units are only the fallback: if the trip has a tariff whose distance
                // unit is miles, a distance of 4.0 shows as "4.0 miles".
                String fareUnit = AppSettings.getAccount().getFareUnit();
                String distanceUnit = AppSettings.getAccount().getDistanceUnit();

                Tariff tariff = trip.getTariff();
                if (tariff != null) {
                    fareUnit = tariff.getFareUnit();
                    distanceUnit = tariff.getDistanceUnit();
                }

                // Unit, then a space, then the number: unit $ with a total of 12.5 gives "$ 12.5".
                totalFareView.setText(fareUnit + " " + Float.toString(trip.getTotalFare()));
                distanceView.setText(Float.toString(trip.getDistance()) + " " + distanceUnit);




            } catch (Exception ex) {
                // The error is printed and sent to Mint instead of propagating, so one bad trip
                // does not stop the list from drawing; fields after the failing one keep a
                // recycled row's old values.
                ex.printStackTrace();
                Mint.logException(ex);
            }

        }

        return view;
    }
}
