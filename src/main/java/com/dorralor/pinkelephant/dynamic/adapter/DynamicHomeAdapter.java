/*
 * Adapts a list of strings for a RecyclerView, where a row's position alone picks its layout: the
 * first and third rows each have their own layout and every other row shares a second one. The
 * item count follows the list size, and a null list gives zero rows. Every layout is wrapped in
 * the same holder type, which forwards taps on the whole row to the listener set through
 * setClickListener, passing the row view and its adapter position.
 */
package com.dorralor.pinkelephant.dynamic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorralor.pinkelephant.R;

import java.util.ArrayList;

public class DynamicHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<String> data;
    private LayoutInflater minflater;


    public DynamicHomeAdapter(ArrayList<String> datas, Context mContext) {
        this.data = datas;
        minflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
    }

    private Context mContext;
    private static final int ITEM_ONE = 1;
    private static final int ITEM_TWO = 2;
    private static final int ITEM_THREE = 3;

    /**
     * Optional; while it is null, row taps are ignored, and it can be set or replaced at any time
     * because holders read it on each tap.
     */
    private OnItemClickListener clickListener;

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder;
        if (viewType == ITEM_ONE) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dynamic1, parent, false);
            viewHolder = new AnoViewHolder(view);
        } else if (viewType == ITEM_TWO) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dynamic2, parent, false);
            viewHolder = new AnoViewHolder(view);
        } else if (viewType == ITEM_THREE) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dynamic3, parent, false);
            viewHolder = new AnoViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dynamic4, parent, false);
            viewHolder = new AnoViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AnoViewHolder) {


        }
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        int type = ITEM_ONE;
        if (position == ITEM_ONE - 1) {
            type = ITEM_ONE;
        } else if (position == ITEM_THREE - 1) {
            type = ITEM_THREE;
        } else {
            type = ITEM_TWO;
        }
        return type;
    }


    public class AnoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView img;

        public AnoViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this::onClick);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onClick(itemView, getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onSelected(View view, int position);

        void onClick(View v, int position);
    }
}
