/*
 * Shows a list of date strings as tappable cards in a RecyclerView and keeps one of them
 * highlighted. A tap broadcasts the card's date through LocalBroadcastManager under the action
 * "BROADCAST_BOOKING_DATE" with the extra "Booking_Date". It then records that position in
 * selected_position and asks for a full rebind. bindDateViewHolder colours every card by comparing
 * its position with selected_position.
 */
package com.alvaren.sofsis.booking;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class BookingDateAdapter extends RecyclerView.Adapter {
    private List<String> dates;
    private Context context;
    /**
     * -1 matches no adapter position, so no card is highlighted until the first tap; the field is
     * package-private, so other classes in this package can read or reset it.
     */
    int selected_position = -1;

    public BookingDateAdapter(Context context, List<String> booking_dates) {
        // The list is held by reference, not copied, so changes the caller makes to it appear only
        // once the RecyclerView rebinds.
        this.dates = booking_dates;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return dates.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group_date, int view_type) {
        return createDateViewHolder(group_date, view_type);
    }

    public DateViewHolder createDateViewHolder(ViewGroup group_date, int view_type) {
        View view_date = LayoutInflater.from(context).inflate(R.layout.custom_view_booking_date, group_date, false);
        DateViewHolder holder = new DateViewHolder(view_date);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createDateViewHolder is the only source of holders for this
        // adapter.
        bindDateViewHolder((DateViewHolder)holder, position);
    }

    public void bindDateViewHolder(final DateViewHolder holder, final int f_position) {
        final String f_date = dates.get(f_position);
        holder.dateText.setText(f_date);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent booking_date_intent = new Intent("BROADCAST_BOOKING_DATE");
                booking_date_intent.putExtra("Booking_Date", f_date);
                LocalBroadcastManager.getInstance(context).sendBroadcast(booking_date_intent);
                // The position must be stored before notifyDataSetChanged, because the rebind that
                // follows reads selected_position: the tapped card turns green and the previously
                // selected one goes back to white.
                selected_position = f_position;
                notifyDataSetChanged();
            }
        });

        // Both branches set both colours because holders are reused; without the else, a recycled
        // card could carry the green highlight to a position that is not selected.
        if(selected_position == f_position) {
            holder.cardView.setBackgroundColor(Color.parseColor("#acc67b"));
            holder.dateText.setTextColor(Color.parseColor("#ffffff"));
        }
        else{
            holder.cardView.setBackgroundColor(Color.parseColor("#ffffff"));
            holder.dateText.setTextColor(Color.parseColor("#000000"));
        }
    }

    public static class DateViewHolder extends RecyclerView.ViewHolder {
        public TextView dateText;
        public CardView cardView;

        public DateViewHolder(View view_date) {
            super(view_date);
            cardView = (CardView) view_date.findViewById(R.id.card_view_booking_date);
            dateText = (TextView) view_date.findViewById(R.id.tv_booking_date);
        }
    }
}
