/*
 * Hosts a two-page pager for bookings, with two text tabs that switch pages and highlight the
 * selected one. newInstance stores the starting page in the fragment's arguments. Each time the
 * fragment becomes visible, a fresh adapter holding RentACarFragment and MyCarRentalFragment is
 * installed and the tabs are restyled to match that page. Views are found through the hosting
 * activity in onViewCreated, so both the delayed setup and the click handler depend on that lookup
 * having succeeded.
 */
package co.cymedor.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import co.cymedor.Adapter.MainViewPagerAdapter;
import co.cymedor.R;
import co.cymedor.views.NonSwipeableViewPager.NonSwipeableViewPager;

public class BookingFragment extends Fragment implements View.OnClickListener {


    private static final String TAG = BookingFragment.class.getSimpleName();
    private NonSwipeableViewPager viewPager;
private boolean shown;
    private TextView tvMyRentals;

    private TextView tvMyCarRentals;

    private MainViewPagerAdapter adapter;

    /**
     * A position of 1 opens on the second page; any other value opens on the first.
     */
    public static BookingFragment newInstance(int pos) {
        BookingFragment fragment = new BookingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("viewpager_position", pos);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onViewCreated, while viewPager is still null. The 100 ms
        // delay gives the views time to be found; if still null, or the fragment is no longer
        // added, nothing is built. A new adapter is set each time the fragment becomes visible.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                shown = true;
                if (viewPager != null && isVisibleToUser && isAdded()) {
                    adapter = new MainViewPagerAdapter(getChildFragmentManager());
                    adapter.addFragment(new RentACarFragment());
                    adapter.addFragment(new MyCarRentalFragment());
                    viewPager.setAdapter(adapter);
                    // getArguments is null unless the fragment was created by newInstance, so this
                    // read relies on that factory.
                    int vp_pos = getArguments().getInt("viewpager_position");
                    Log.i(TAG, "setUserVisibleHint: " + vp_pos);
                    // The tabs are restyled to the page the new adapter opens on, as the user may
                    // have picked the other tab before.
                    if (vp_pos == 1) {
                        tvMyCarRentals.setTextColor(getResources().getColor(android.R.color.white));
                        tvMyCarRentals.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                        tvMyRentals.setTextColor(getResources().getColor(android.R.color.black));
                        tvMyRentals.setBackgroundColor(getResources().getColor(android.R.color.white));

                        // Only page 1 needs an explicit setCurrentItem, because a newly set
                        // adapter starts on page 0.
                        viewPager.setCurrentItem(1);
                    } else {
                        tvMyRentals.setTextColor(getResources().getColor(android.R.color.white));
                        tvMyRentals.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                        tvMyCarRentals.setTextColor(getResources().getColor(android.R.color.black));
                        tvMyCarRentals.setBackgroundColor(getResources().getColor(android.R.color.white));
                    }
                }


            }
        }, 100);


    }

    public BookingFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_booking, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initialize();
        tvMyRentals.setOnClickListener(this);
        tvMyCarRentals.setOnClickListener(this);
    }

    /**
     * Searches the hosting activity's view hierarchy rather than the fragment's own view, so the
     * ids must be found there when onViewCreated runs; a miss leaves the field null.
     */
    private void initialize() {
        viewPager = getActivity().findViewById(R.id.view_pager_booking);
        tvMyRentals = getActivity().findViewById(R.id.tv_my_rentals);
        tvMyCarRentals = getActivity().findViewById(R.id.tv_my_car_rentals);
    }

    @Override
    public void onClick(View v) {
        // Each tab moves the pager and swaps the colours: the selected tab gets white text on
        // colorPrimary, and the other gets black text on white.
        switch (v.getId()) {
            case R.id.tv_my_rentals:
                viewPager.setCurrentItem(0);
                tvMyRentals.setTextColor(getResources().getColor(android.R.color.white));
                tvMyRentals.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                tvMyCarRentals.setTextColor(getResources().getColor(android.R.color.black));
                tvMyCarRentals.setBackgroundColor(getResources().getColor(android.R.color.white));

                break;
            case R.id.tv_my_car_rentals:
                viewPager.setCurrentItem(1);
                tvMyCarRentals.setTextColor(getResources().getColor(android.R.color.white));
                tvMyCarRentals.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                tvMyRentals.setTextColor(getResources().getColor(android.R.color.black));
                tvMyRentals.setBackgroundColor(getResources().getColor(android.R.color.white));

                break;
        }
    }
}
