/*
 * Shows the current user's bookings as a paged list and, when a row is tapped, that booking's
 * details. onCreate builds an empty BookingListAdapter, and onCreateView wires the list, its
 * loading footer, the scroll listener and the detail views. Each onResume asks
 * ServiceApi.fetchBookings for page 1 with clearing, and BookingLoadCallback puts the results into
 * the adapter. Later pages come through loadPage, the PagingView entry point that this fragment
 * gives to EndlessScrollListener. A ViewSwitcher moves between child 0 and the detail pane at
 * child 1, which bindBooking fills.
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
import com.brabebex.digikab.meter.android.vo.ff.Booking;

import java.util.ArrayList;

public class BookingFragment extends Fragment implements AdapterView.OnItemClickListener, PagingView {

    /**
     * Bundle keys for the two newInstance arguments; onCreate reads them back into firstParam and
     * secondParam.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Log tag, also used by BookingLoadCallback.
     */
    static final String TAG = BookingFragment.class.getSimpleName();

    private String firstParam;
    private String secondParam;

    /**
     * Created in onCreate, before any view exists, so that onCreateView can attach it to the list;
     * BookingLoadCallback adds rows to it and clears it.
     */
    BookingListAdapter bookingAdapter;
    ListView bookingListView;
    /**
     * Set in onAttach from the host activity and set to null in onDetach;
     * BookingActionClickListener calls it through the adapter.
     */
    BookingSelectionListener listener;
    /**
     * Child 1 shows the details that bindBooking fills, and BookingBackClickListener returns to
     * child 0.
     */
    ViewSwitcher viewSwitcher;
    private TextView fromAddressView;
    private TextView toAddressView;
    private TextView phoneView;
    private TextView customerNameView;
    private TextView emailView;
    private TextView statusView;

    /**
     * Loading footer that onCreateView adds; BookingLoadCallback removes it when a non-null page
     * arrives, and getFooterView exposes it to the paging code.
     */
    View footerView;
    /**
     * Null if the layout has no child fragment with id progress_bar; each use in this package
     * checks for null first.
     */
    ProgressBarFragment progressBar;
    int pageSize = 5;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; pass
     * arguments through newInstance.
     */
    public BookingFragment() {

    }


    /**
     * Both strings go into the arguments Bundle so they survive recreation of the fragment.
     */
    public static BookingFragment newInstance(String param1, String param2) {
        BookingFragment fragment = new BookingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstParam = getArguments().getString(ARG_PARAM1);
            secondParam = getArguments().getString(ARG_PARAM2);
        }

        // The adapter starts with an empty list and keeps it as its backing items, so the
        // callback's add and clear calls change what getView reads.
        bookingAdapter = new BookingListAdapter(this, getActivity(), R.layout.booking_list_item,
                new ArrayList<Booking>());

    }

    @Override
    public void onResume() {
        super.onResume();

        // Loads the first page again each time the fragment resumes and replaces the old rows.
        loadBookings(1, true);

    }

    /**
     * pageNum is passed straight to fetchBookings, with 1 as the first page. The page size sent
     * here is pageSize, 5.
     */
    private void loadBookings(int pageNum, final boolean clearExisting) {

        String username = AppSettings.getUsername();
        // BookingLoadCallback keeps clearExisting, so it can empty the adapter before adding this
        // page.
        ServiceApi.fetchBookings(username, pageSize, pageNum, new BookingLoadCallback(this, clearExisting));
    }


    /**
     * Needs bookingListView to be set already; onCreateView calls this before setAdapter, which
     * older ListView versions require when adding footers.
     */
    public void addFooter(int footerLayout) {
        LayoutInflater vi =
                (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the root's layout parameters from the footer layout are
        // not applied.
        footerView = vi.inflate(footerLayout, null);
        bookingListView.addFooterView(footerView);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booking, container, false);

        // Shows the progress message while the first page loads; BookingLoadCallback hides it.
        progressBar = (ProgressBarFragment) getChildFragmentManager().findFragmentById(R.id.progress_bar);
        if (progressBar != null) {
            progressBar.showMessage();
        }

        viewSwitcher = (ViewSwitcher) view.findViewById(R.id.booking_switcher);

        fromAddressView = (TextView) view.findViewById(R.id.alertFromAddress);
        toAddressView = (TextView) view.findViewById(R.id.alertToAddress);
        phoneView = (TextView) view.findViewById(R.id.alertPhoneNumber);
        customerNameView = (TextView) view.findViewById(R.id.customerName);
        emailView = (TextView) view.findViewById(R.id.customerEmail);
        statusView = (TextView) view.findViewById(R.id.booking_status);
        // Forced visible whatever the layout's default is; bindBooking sets it to Completed or
        // Pending.
        statusView.setVisibility(View.VISIBLE);

        Button backButton = (Button) view.findViewById(R.id.booking_ok_btn);
        backButton.setOnClickListener(new BookingBackClickListener(this));

        bookingListView = (ListView) view.findViewById(android.R.id.list);
        // showEmptyMessage sets this empty view's text, but only when it is a TextView.
        bookingListView.setEmptyView(view.findViewById(R.id.empty));
        addFooter(R.layout.footer_layout);
        bookingListView.setAdapter(bookingAdapter);
        bookingListView.setOnItemClickListener(this);
        // EndlessScrollListener receives this fragment as its PagingView, so it can reach
        // loadPage, getFooterView and getListView.
        bookingListView.setOnScrollListener(new EndlessScrollListener(this));
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement BookingSelectionListener; if the cast fails,
            // attaching throws a new ClassCastException whose message names the activity.
            listener = (BookingSelectionListener) activity;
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
     * Example: with 5 bookings, positions 0 to 4 are bookings and the footer is at 5, which is not
     * below getCount's 5, so the tap is ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The loading footer row comes after the bookings and has none.
        if (position >= bookingAdapter.getCount()) {
            return;
        }
        Booking booking = bookingAdapter.getItem(position);
        if (null != listener) {


        }
        bindBooking(booking);

        // The switch comes after binding, so the pane already holds this booking's values when it
        // appears.
        viewSwitcher.setDisplayedChild(1);
    }

    /**
     * Any exception is logged at debug level and stops binding midway. A booking without a
     * customer, or with an empty address, shows not_available in those fields.
     */
    private void bindBooking(final Booking booking) {

        try {
            String address = booking.getFromAddress();
            if (address != null && address.length() > 0) {
                fromAddressView.setText(address);
            } else {
                fromAddressView.setText(R.string.not_available);
            }

            address = booking.getToAddress();
            if (address != null && address.length() > 0) {
                toAddressView.setText(address);
            } else {
                toAddressView.setText(R.string.not_available);
            }

            // Only a missing customer falls back to not_available; a customer's null or empty
            // fields are set as they are.
            if (booking.getCustomer() != null) {
                phoneView.setText(booking.getCustomer().getContactNumber());
                customerNameView.setText(booking.getCustomer().getName());
                emailView.setText(booking.getCustomer().getEmail());
            } else {
                phoneView.setText(R.string.not_available);
                customerNameView.setText(R.string.not_available);
                emailView.setText(R.string.not_available);
            }
            // The status text is fixed English text, not a string resource.
            if (booking.isComplete()) {
                statusView.setText("Completed");
            } else {
                statusView.setText("Pending");
            }
        } catch (Exception ex) {
            // String.valueOf turns a null message into the text null before logging.
            Log.d(TAG, String.valueOf(ex.getMessage()));
        }
    }


    /**
     * Does nothing when the fragment is not added, because getResources needs an attached
     * fragment.
     */
    public void showEmptyMessage(final int resId) {
        if (isAdded()) {
            View empty = bookingListView.getEmptyView();
            if (empty instanceof TextView) {
                ((TextView) empty).setText(getResources().getString(resId));
            }
        }

    }

    @Override
    public void loadPage(int page, boolean clearExisting) {
        // PagingView hook: passes the page number and the clear flag to loadBookings.
        loadBookings(page, clearExisting);
    }

    @Override
    public View getFooterView() {
        // Returned to the paging code, which receives this fragment in onCreateView.
        return footerView;
    }

    @Override
    public ListView getListView() {
        return bookingListView;
    }

}
