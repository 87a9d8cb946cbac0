/*
 * Binds a list of venues to RecyclerView rows, each showing title, address, an open/closed label,
 * an optional distance and a picture loaded through Glide. The list is kept by reference, read by
 * binding and item count, and returned as is by getVenues. Row taps go to a replaceable
 * OnItemClickListener together with the row index.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.List;

public class AllVenuesAdapter extends RecyclerView.Adapter<AllVenuesAdapter.ViewHolder>
{
	/**
	 * Held by reference and never copied, so the caller's list and getVenues share the same
	 * instance.
	 */
	private List<Venue> venues;
	private OnItemClickListener onItemClickListener;
    private Context mContext;

	public void setOnItemClickListener(OnItemClickListener onItemClickListener)
	{
		this.onItemClickListener = onItemClickListener;
	}

	public AllVenuesAdapter(List<Venue> venues, Context context)
	{
		this.venues = venues;
		// A do-nothing listener is installed so that taps made before setOnItemClickListener is
		// called reach a real object instead of a null field.
		this.onItemClickListener = new OnItemClickListener()
		{
			@Override
			public void onItemClick(View view, int position)
			{
			}
		};
        this.mContext = context;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
	{
		// Create a new view.
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_venue, viewGroup, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, final int i)
	{

		final Venue venue = venues.get(i);
		// The label is picked only from is_open: true gives the open string, false the closed
		// string.
		viewHolder.isOpen.setText(venue.is_open()? mContext.getString(R.string.open):mContext.getString(R.string.closed));

		// A distance of exactly 0 hides the label. Because row views are recycled, the else branch
		// has to set VISIBLE again, or a row once used for a zero-distance venue would stay
		// hidden.
		if (venue.getDistance() == 0)
        {
            viewHolder.distance.setVisibility(View.GONE);
        }
        else
        {
            viewHolder.distance.setVisibility(View.VISIBLE);
            viewHolder.distance.setText(Helper.calculateDistance(venue.getDistance(), mContext));
        }

		viewHolder.title.setText(venue.getTitle());
		viewHolder.address.setText(venue.getAddress());
		// Each bind attaches a new listener that captures this bind's index i. Taps report that
		// index, not the holder's current position.
		viewHolder.itemView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				onItemClickListener.onItemClick(view, i);
			}
		});

		// Glide is tied to the adapter's context and center-crops the venue picture into the row's
		// image view.
		Glide.with(mContext)
                .load(venue.getPic())
                .centerCrop()
                .into(viewHolder.picture);

	}

	@Override
	public int getItemCount()
	{
		return venues.size();
	}

	public interface OnItemClickListener
	{
		void onItemClick(View view, int position);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder
	{
		public TextView title;
		public TextView address;
		public TextView isOpen;
		public TextView distance;
		public ImageView picture;

		public ViewHolder(View itemView)
		{
			super(itemView);
			title = itemView.findViewById(R.id.city_name);
			address = itemView.findViewById(R.id.text_view_address);
			isOpen = itemView.findViewById(R.id.text_view_is_open);
			title = itemView.findViewById(R.id.text_view_title);
			distance = itemView.findViewById(R.id.text_view_distance);
			picture = itemView.findViewById(R.id.image_view_venue);
		}
	}

    public List<Venue> getVenues()
    {
        return venues;
    }
}
