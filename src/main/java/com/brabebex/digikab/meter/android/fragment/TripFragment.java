/*
 * Shows the current user's trips as a paged list and, when a row is tapped, that trip's fares,
 * units, tariff and customer. onCreate builds two half-second fade animations and an empty
 * TripListAdapter. onCreateView wires the list, its footer, the scroll listener, the detail views,
 * and the back and send-receipt buttons. Each onResume asks ServiceApi.fetchTrips for page 1 with
 * clearing, and TripLoadCallback fills the adapter, while loadPage serves the later pages that
 * EndlessScrollListener requests. A tapped row is shown by bindTrip, which also stores it in trip
 * for the receipt flow, and the ViewSwitcher then moves to child 1.
 */
package com.brabebex.digikab.meter.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.brabebex.digikab.meter.android.ProgressBarFragment;
import com.brabebex.digikab.meter.android.R;
import com.brabebex.digikab.meter.android.paging.EndlessScrollListener;
import com.brabebex.digikab.meter.android.paging.PagingView;
import com.brabebex.digikab.meter.android.util.AppSettings;
import com.brabebex.digikab.meter.android.service.ServiceApi;
import com.brabebex.digikab.meter.android.vo.ff.Customer;
import com.brabebex.digikab.meter.android.vo.ff.Trip;

import java.util.ArrayList;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 * Use the {@link TripFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TripFragment extends Fragment implements AdapterView.OnItemClickListener,
        PagingView{


    /**
     * Bundle keys for the two newInstance arguments; onCreate reads them back into firstParam and
     * secondParam.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Log tag, also used by TripLoadCallback.
     */
    static final String TAG = TripFragment.class.getSimpleName();

    private String firstParam;
    private String secondParam;

    /**
     * Created in onCreate with an empty list that it keeps as its backing items; TripLoadCallback
     * adds rows to it and clears it.
     */
    TripListAdapter tripAdapter;

    ListView tripListView;
    /**
     * Set from the host activity in onAttach and set to null in onDetach; TripListener declares no
     * methods, so the cast is the only check on the host.
     */
    TripListener listener;
    /**
     * Child 1 shows the details that bindTrip fills, and TripBackClickListener returns to child 0.
     */
    ViewSwitcher viewSwitcher;

    private TextView fromAddressView;
    private TextView toAddressView;

    private TextView customerNameView;
    private TextView emailView;
    private TextView phoneView;
    private TextView extrasView;
    private TextView totalFareView;
    private TextView distanceView;
    private TextView fareView;
    private TextView waitingChargesView;
    private TextView nightChargesView;
    private TextView tariffNameView;

    /**
     * bindTrip enables or disables it from the trip's isReceiptSent, and ReceiptSentCallback
     * updates it after a send.
     */
    Button receiptButton;

    /**
     * Loading footer that onCreateView adds; TripLoadCallback removes it when a non-null page
     * arrives.
     */
    View footerView;
    /**
     * Null if the layout has no child fragment with id progress_bar; each use in this package
     * checks for null first.
     */
    ProgressBarFragment progressBar;
    /**
     * The trip shown in the detail pane: bindTrip sets it, SendReceiptClickListener passes it to
     * the prompt, and TripBackClickListener clears it.
     */
    Trip trip;

    private AlphaAnimation fadeOutAnimation;
    private AlphaAnimation fadeInAnimation;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; pass
     * arguments through newInstance.
     */
    public TripFragment() {

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment TripFragment.
     */
    public static TripFragment newInstance(String param1, String param2) {
        TripFragment fragment = new TripFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Each animation lasts 500 ms: this one takes alpha from 1 to 0, the next from 0 to 1, and
        // each gets a listener built with this fragment.
        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(500);
        fadeOutAnimation.setAnimationListener(new FadeOutListener(this));

        fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(500);
        fadeInAnimation.setAnimationListener(new FadeInListener(this));

        if (getArguments() != null) {
            firstParam = getArguments().getString(ARG_PARAM1);
            secondParam = getArguments().getString(ARG_PARAM2);
        }

        // Created before any view exists, so that onCreateView can attach it to the list.
        tripAdapter = new TripListAdapter(this, getActivity(), R.layout.trip_list_item,
                new ArrayList<Trip>());

    }

    @Override
    public void onResume() {
        super.onResume();

        // Loads the first page again on each resume and replaces the old rows.
        loadTrips(1, true);

    }

    private void loadTrips(int pageNum, final boolean clearExisting) {

        String username = AppSettings.getUsername();
        // The page size is fixed at 5 here, the same value as BookingFragment's pageSize;
        // TripLoadCallback keeps clearExisting.
        ServiceApi.fetchTrips(username, 5 , pageNum, new TripLoadCallback(this, clearExisting));
    }


    /**
     * Needs tripListView to be set already; onCreateView calls this before setAdapter, which older
     * ListView versions require when adding footers.
     */
    public void addFooter(int footerLayout) {
        LayoutInflater vi =
                (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = vi.inflate(footerLayout, null);
        tripListView.addFooterView(footerView);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trip, container, false);

        // Shows the progress message while the first page loads; TripLoadCallback hides it.
        progressBar = (ProgressBarFragment) getChildFragmentManager().findFragmentById(R.id.progress_bar);
        if (progressBar != null) {
            progressBar.showMessage();
        }

        viewSwitcher = (ViewSwitcher) view.findViewById(R.id.trip_switcher);

        fromAddressView = (TextView) view.findViewById(R.id.alertFromAddress);
        toAddressView = (TextView) view.findViewById(R.id.alertToAddress);

        customerNameView = (TextView) view.findViewById(R.id.customer_name);
        emailView = (TextView) view.findViewById(R.id.customer_email);
        phoneView = (TextView) view.findViewById(R.id.customer_number);

        extrasView = (TextView) view.findViewById(R.id.trip_extras);
        totalFareView = (TextView) view.findViewById(R.id.trip_total_fare);
        distanceView = (TextView) view.findViewById(R.id.trip_distance);
        fareView = (TextView) view.findViewById(R.id.trip_fare);
        waitingChargesView = (TextView) view.findViewById(R.id.trip_waiting_charges);
        nightChargesView = (TextView) view.findViewById(R.id.trip_night_charges);
        tariffNameView = (TextView) view.findViewById(R.id.trip_tariff_name);

        // This layout uses the same booking_ok_btn id as the booking layout for its back button.
        Button backButton = (Button) view.findViewById(R.id.booking_ok_btn);
        backButton.setOnClickListener(new TripBackClickListener(this));

        receiptButton = (Button) view.findViewById(R.id.send_receipt);
        // SendReceiptClickListener reads trip at click time, so the prompt gets whatever bindTrip
        // stored last.
        receiptButton.setOnClickListener(new SendReceiptClickListener(this));

        tripListView = (ListView) view.findViewById(android.R.id.list);
        // showEmptyMessage sets this empty view's text, but only when it is a TextView.
        tripListView.setEmptyView(view.findViewById(R.id.empty));
        addFooter(R.layout.footer_layout);
        tripListView.setAdapter(tripAdapter);
        tripListView.setOnItemClickListener(this);
        // EndlessScrollListener receives this fragment as its PagingView, so it can reach
        // loadPage, getFooterView and getListView.
        tripListView.setOnScrollListener(new EndlessScrollListener(this));
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement TripListener; if the cast fails, attaching throws a
            // new ClassCastException whose message names the activity.
            listener = (TripListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the fragment keeps no reference to the activity it has left.
        listener = null;
    }

    /**
     * A tap on the footer row is handled by the catch below: with 5 trips the footer is at
     * position 5, getItem(5) throws IndexOutOfBoundsException, and the tap is only logged.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        try {
            final Trip trip = tripAdapter.getItem(position);
            if (null != listener) {


            }

            // A null entry is only logged, and the switcher stays on the child it shows.
            if (trip != null) {

                bindTrip(trip);



                // The switch comes after binding, so the pane already holds this trip's values
                // when it appears.
                viewSwitcher.setDisplayedChild(1);


            } else {
                Log.e(TAG, "Cannot show details. Trip is null");
            }
        } catch (IndexOutOfBoundsException ioobe) {
            Log.e(TAG, "Exception occurred: " + ioobe);
        }
    }

    /**
     * Package-visible so ReceiptSendCallback can rebind the trip returned by the prompt. The trip
     * is stored first, so it stays current even if binding fails midway. An exception, for example
     * from a trip without account, is logged and leaves the views that follow unchanged.
     */
    void bindTrip(final Trip trip) {

        try {

            this.trip = trip;
            String address = trip.getFromAddress();
            if (address != null && address.length() > 0) {
                fromAddressView.setText(address);
            } else {
                fromAddressView.setText(R.string.not_available);
            }

            address = trip.getToAddress();
            if (address != null && address.length() > 0) {
                toAddressView.setText(address);
            } else {
                toAddressView.setText(R.string.not_available);
            }

            // Amounts take the fare unit from the trip's account, not its tariff as
            // TripListAdapter does, and put it before the number: a unit of $ and extras of 2.5
            // give "$ 2.5".
            extrasView.setText(trip.getAccount().getFareUnit() + " " + Float.toString(trip.getExtras()));
            totalFareView.setText(trip.getAccount().getFareUnit() + " " + Float.toString(trip.getTotalFare()));
            // Distance puts the unit after the number: 3.2 with km gives "3.2 km".
            distanceView.setText(Float.toString(trip.getDistance()) + " " + trip.getAccount().getDistanceUnit());
            fareView.setText(trip.getAccount().getFareUnit() + " " + Float.toString(trip.getFare()));
            waitingChargesView.setText(trip.getAccount().getFareUnit() + " " + Float.toString(trip.getWaitCharges()));
            nightChargesView.setText(trip.getAccount().getFareUnit() + " " + Float.toString(trip.getNightCharges()));
            // The tariff is optional: a trip without one shows not_available as its tariff name.
            if (trip.getTariff() != null) {
                tariffNameView.setText(trip.getTariff().getTariffName());
            } else {
                tariffNameView.setText(R.string.not_available);
            }

            // A receipt already sent disables the button, so the same trip's receipt is not
            // offered again from this pane.
            if (trip.isReceiptSent()) {
                receiptButton.setEnabled(false);
            } else {
                receiptButton.setEnabled(true);
            }
            Customer customer = trip.getCustomer();
            // Without a customer, the contact views show not_available.
            if (customer != null) {

                // A customer's null or empty fields are set as they are; only a missing customer
                // falls back to not_available.
                phoneView.setText(customer.getContactNumber());
                customerNameView.setText(customer.getName());
                emailView.setText(customer.getEmail());
            } else {
                phoneView.setText(R.string.not_available);
                customerNameView.setText(R.string.not_available);
                emailView.setText(R.string.not_available);
            }



        } catch (Exception ex) {

            Log.e(TAG, "Exception occurred: " + ex);
        }
    }


    /**
     * Does nothing when the fragment is not added, because getResources needs an attached
     * fragment.
     */
    public void showEmptyMessage(final int resId) {
        if(isAdded()) {
            View empty = tripListView.getEmptyView();
            if (empty instanceof TextView) {
                ((TextView) empty).setText(getResources().getString(resId));
            }
        }
    }

    @Override
    public void loadPage(int page, boolean clearExisting) {
        // PagingView hook: passes the page number and the clear flag to loadTrips.
        loadTrips(page, clearExisting);
    }



    @Override
    public View getFooterView() {
        // Returned to the paging code, which receives this fragment in onCreateView.
        return footerView;
    }

    @Override
    public ListView getListView() {
        return tripListView;
    }

}
