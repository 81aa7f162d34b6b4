/*
 * Displays one tab's places as a three-column grid and reports taps to the hosting activity.
 * newInstance stores the tab header in the fragment arguments, and onCreate reads them back. The
 * host must supply the place list through setAdapterData before the view is built, because the
 * adapter is created from that list in onCreateView. The view is inflated once and reused on later
 * onCreateView calls, and updateAdapterData lets the host refresh the grid afterwards. The host
 * activity must implement the interaction listener or attaching fails.
 */
package com.cyrofen.cams.main.place;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.cyrofen.cams.PlacesViewPlaceItemRecyclerViewAdapter;
import com.cyrofen.cams.R;
import com.cyrofen.cams.ViewModel.PlacesViewModel;
import com.cyrofen.cams.extended.SpaceItemDecoration;
import com.cyrofen.cams.helper.UnitConverterUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the
 * {@link OnListFragmentInteractionListener} interface.
 */
public class PlacesPageFragment extends Fragment {
    private static final String TAG = "PlacesPageFragment";
    private OnListFragmentInteractionListener mListener;
    private Context mContext;
    /**
     * Header index taken from the arguments.
     */
    private int mTabFeature;
    /**
     * Town id kept as text; it is -1 for the search page.
     */
    private String mTabId;
    private String mTabTitle;
    private static final String ARG_TAB_PAGE_FEATURE = "page-feature";
    private static final String ARG_TAB_PAGE_ID = "page-id";
    private static final String ARG_TAB_PAGE_TITLE = "page-title";

    private GridLayoutManager mManager;
    private RecyclerView mRecyclerView;
    private PlacesViewPlaceItemRecyclerViewAdapter mPlaceAdapter;
    /**
     * List given by the host; initLayout replaces it with an empty list if none was set.
     */
    private List<PlacesViewModel.PlaceBean.QueryBean> mPlaceList;
    private int mColumnCount = 1;
    private View mView;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public PlacesPageFragment() {
    }

    public static PlacesPageFragment newInstance(PlacesViewModel.PlaceBean.HeadersBean headersBean) {
        PlacesPageFragment fragment = new PlacesPageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TAB_PAGE_TITLE, headersBean.getTitle());
        // The town id is saved as a string and the header index as an int, matching the types read
        // in onCreate.
        args.putString(ARG_TAB_PAGE_ID, headersBean.getTownId() + "");
        args.putInt(ARG_TAB_PAGE_FEATURE, headersBean.getIndex());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTabId = getArguments().getString(ARG_TAB_PAGE_ID);
            mTabTitle = getArguments().getString(ARG_TAB_PAGE_TITLE);
            mTabFeature = getArguments().getInt(ARG_TAB_PAGE_FEATURE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflation and setup happen only on the first call. Later calls reuse the cached view and
        // first detach it from its previous parent, because a view can have only one parent.
        if(mView == null) {
            mView = inflater.inflate(R.layout.layout_places_list, container, false);
            // Set the adapter
            initLayout();
            initEvent();
        }else{
            ViewGroup vp = (ViewGroup) mView.getParent();
            if(vp != null){
                vp.removeView(mView);
            }
        }
        return mView;
    }

    private void initLayout(){
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.list_rv);
        // Three columns. mContext was set in onAttach, which runs before this.
        mManager = new GridLayoutManager(mContext, 3);
        mRecyclerView.setLayoutManager(mManager);

        if (mPlaceList == null) {
            mPlaceList = new ArrayList<PlacesViewModel.PlaceBean.QueryBean>();
        }
        // The adapter also receives the listener, so taps on a place reach the host activity.
        mPlaceAdapter = new PlacesViewPlaceItemRecyclerViewAdapter(mPlaceList, mListener);
        // 设置间隔
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(
                UnitConverterUtils.dip2px(mContext, 2),
                UnitConverterUtils.dip2px(mContext, 2),
                UnitConverterUtils.dip2px(mContext, 0),
                UnitConverterUtils.dip2px(mContext, 0)));
        mRecyclerView.setAdapter(mPlaceAdapter);
    }

    public void setAdapterData(List<PlacesViewModel.PlaceBean.QueryBean> placeList){
        mPlaceList = placeList;
    }

    /**
     * Needs the adapter, so it works only after onCreateView. The adapter keeps the list it was
     * created with, so the host changes that same list object before calling this.
     */
    public void updateAdapterData(List<PlacesViewModel.PlaceBean.QueryBean> placeList){
        mPlaceList = placeList;
        mPlaceAdapter.notifyDataSetChanged();
    }

    private void initEvent() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context becomes both the listener and the context for the grid layout; any
        // other host is rejected with a RuntimeException.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
            mContext = context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment no longer holds the activity as its listener.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnListFragmentInteractionListener {
        /**
         * Called with the place the user picked; PlacesActivity responds by opening that place's
         * home screen.
         */
        void onListFragmentInteraction(PlacesViewModel.PlaceBean.QueryBean item);
    }
}
