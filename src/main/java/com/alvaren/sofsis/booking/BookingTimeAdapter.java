/*
 * Presents time strings as selectable cards in a RecyclerView. Tapping a card sends a local
 * broadcast with the action "BROADCAST_BOOKING_TIME", carrying the time as the extra
 * "Booking_Time". It then stores the tapped index in selected_position and rebinds the whole list.
 * bindTimeViewHolder paints the selected card green with white text and every other card white
 * with black text.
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

public class BookingTimeAdapter extends RecyclerView.Adapter {
    private List<String> times;
    private Context context;
    /**
     * Starts at -1, which no position equals, so the list opens with nothing selected.
     */
    int selected_position = -1;


    public BookingTimeAdapter(Context context, List<String> booking_times) {
        this.times = booking_times;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return times.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group_time, int viewType) {
        return createTimeViewHolder(group_time, viewType);
    }

    public TimeViewHolder createTimeViewHolder(ViewGroup group_time, int view_type) {
        View view_time = LayoutInflater.from(context).inflate(R.layout.custom_view_booking_time, group_time, false);
        TimeViewHolder holder = new TimeViewHolder(view_time);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createTimeViewHolder is the only place this adapter creates
        // holders.
        bindTimeViewHolder((TimeViewHolder)holder, position);
    }

    public void bindTimeViewHolder(final TimeViewHolder holder, final int f_position) {
        final String f_time = times.get(f_position);
        holder.timeText.setText(f_time);
        // Each bind installs a fresh listener that replaces the one a recycled holder carried, so
        // a tap always reports the time and position bound here.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent booking_time_intent = new Intent("BROADCAST_BOOKING_TIME");
                booking_time_intent.putExtra("Booking_Time", f_time);
                LocalBroadcastManager.getInstance(context).sendBroadcast(booking_time_intent);
                selected_position = f_position;
                notifyDataSetChanged();
            }
        });

        // Colours are set in both branches; otherwise a reused holder would keep the colours of
        // the row it showed before.
        if(selected_position == f_position) {
            holder.cardView.setBackgroundColor(Color.parseColor("#acc67b"));
            holder.timeText.setTextColor(Color.parseColor("#ffffff"));
        }
        else{
            holder.cardView.setBackgroundColor(Color.parseColor("#ffffff"));
            holder.timeText.setTextColor(Color.parseColor("#000000"));
        }
    }

    public static class TimeViewHolder extends RecyclerView.ViewHolder {
        public TextView timeText;
        public CardView cardView;

        public TimeViewHolder(View view_time) {
            super(view_time);

            cardView = (CardView) view_time.findViewById(R.id.card_view_booking_time);
            timeText = (TextView) view_time.findViewById(R.id.tv_booking_time);
        }
    }
}
