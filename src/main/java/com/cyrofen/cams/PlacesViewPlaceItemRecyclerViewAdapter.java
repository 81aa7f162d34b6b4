/*
 * Recycler adapter that shows each place's name from the given list and reports taps to the place
 * page listener. The adapter keeps the caller's list by reference and binds by position, so
 * changes to that list show only after the caller notifies the adapter.
 */
package com.cyrofen.cams;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrofen.cams.ViewModel.PlacesViewModel;
import com.cyrofen.cams.main.place.PlacesPageFragment;

import java.util.List;

/**
 * 礼堂格子，点击打开该礼堂
 */
public class PlacesViewPlaceItemRecyclerViewAdapter extends RecyclerView.Adapter<PlacesViewPlaceItemRecyclerViewAdapter.ViewHolder> {

    private final List<PlacesViewModel.PlaceBean.QueryBean> mValues;
    private final PlacesPageFragment.OnListFragmentInteractionListener mListener;

    public PlacesViewPlaceItemRecyclerViewAdapter(List<PlacesViewModel.PlaceBean.QueryBean> items,
                                                  PlacesPageFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_place_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The holder keeps the bound item so a tap reports the place currently shown. When a
        // holder is recycled, it is bound again here with its new item.
        holder.mItem = mValues.get(position);
        holder.mNameTv.setText(holder.mItem.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null, in which case taps are ignored.
                if (null != mListener) {
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView mNameTv;
        /**
         * Set on each bind, and null until the holder is first bound.
         */
        public PlacesViewModel.PlaceBean.QueryBean mItem;

        public ViewHolder(View view) {
            super(view);
            mNameTv = (TextView) view.findViewById(R.id.name_tv);
        }
    }
}
