/*
 * Adapter that draws each Booking as a row in BookingFragment's list. getView reuses or inflates a
 * booking_list_item row, then sets the addresses, the creation time, the customer name, a status
 * bar colour, and whether the call and start-trip buttons are enabled. Those two buttons get a
 * BookingActionClickListener and a CallContactClickListener, and both reach the fragment through
 * this adapter's fragment field.
 */
package com.brabebex.digikab.meter.android.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brabebex.digikab.meter.android.R;
import com.brabebex.digikab.meter.android.vo.ff.Booking;
import com.brabebex.digikab.meter.android.vo.ff.Customer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

class BookingListAdapter extends ArrayAdapter<Booking> {

    /**
     * The same list is passed to the superclass, so ArrayAdapter's add and clear change what
     * getView reads here.
     */
    private final ArrayList<Booking> items;
    /**
     * Gives the activity, the resources, and the fragment the click listeners need.
     */
    final BookingFragment fragment;

    public BookingListAdapter(final BookingFragment fragment,
                              final Context context,
                              final int textViewResourceId,
                              final ArrayList<Booking> objects) {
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
            view = vi.inflate(R.layout.booking_list_item, null);
        }

        Booking booking = items.get(position);

        // A null entry leaves the row unbound, as it was inflated or recycled.
        if (booking != null) {

            TextView fromAddressView = (TextView) view.findViewById(R.id.from_address);
            TextView toAddressView = (TextView) view.findViewById(R.id.to_address);
            TextView customerView = (TextView) view.findViewById(R.id.customer_name);
            TextView timestamp = (TextView) view.findViewById(R.id.time_stamp);
            ImageButton callBtn = (ImageButton) view.findViewById(R.id.callContactBtn);
            ImageButton startTripBtn = (ImageButton) view.findViewById(R.id.startTripBtn);
            View vBarView = view.findViewById(R.id.status_vbar);
            // Completed bookings get a transparent bar and a disabled start button; pending ones
            // get a yellow bar and an enabled button.
            if (booking.isComplete()) {

                vBarView.setBackgroundColor(fragment.getResources().getColor(R.color.transparent));
                // Any listener from an earlier binding stays on the button, but a disabled view
                // does not fire clicks.
                startTripBtn.setEnabled(false);
            } else {
                vBarView.setBackgroundColor(fragment.getResources().getColor(R.color.yellow));
                startTripBtn.setEnabled(true);

                // A new listener on each binding, so a recycled row's button always carries its
                // current booking.
                startTripBtn.setOnClickListener(new BookingActionClickListener(this, booking));

            }
            // An empty or null address clears the field here, while the detail pane shows
            // not_available instead.
            String address = booking.getFromAddress();
            if (address != null && address.length() > 0) {
                fromAddressView.setText(address);
            } else {
                fromAddressView.setText("");
            }

            address = booking.getToAddress();
            if (address != null && address.length() > 0) {
                toAddressView.setText(address);
            } else {
                toAddressView.setText("");
            }

            // Pattern gives the day, the short month name, 12-hour time and an AM/PM marker, in
            // the device's default locale and time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM hh:mm a");
            // getCreatedAt must return a non-null Date here.
            timestamp.setText(sdf.format(booking.getCreatedAt()));

            Customer customer = booking.getCustomer();
            if (customer != null) {
                customerView.setText(customer.getName());

                String phoneNumber = customer.getContactNumber();
                // A null number and an empty number both disable the call button.
                if (null == phoneNumber || phoneNumber.equals("")){
                    //disable btn
                    callBtn.setEnabled(false);
                } else {
                    callBtn.setEnabled(true);
                    // Bound again on each call, so a recycled row dials its current customer.
                    callBtn.setOnClickListener(new CallContactClickListener(this, phoneNumber));

                }
            } else {
                // Without a customer there is no one to call.
                customerView.setText("");
                callBtn.setEnabled(false);
            }

        }

        return view;
    }
}
