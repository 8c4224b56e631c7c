/*
 * RecyclerView adapter listing Bluetooth devices by name, or by MAC when the name is empty. When a
 * current address is given, that device is swapped to the first row; this reorders the caller's
 * list in place. Taps are forwarded by position to a MyAdapyerOnClick callback.
 */
package com.veltavo.zlbluetooth.compose;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.zlbluetooth.R;

import java.util.Collections;
import java.util.List;

public class MyAdapter extends RecyclerView.Adapter {
    /**
     * Same list object the caller passed in, not a copy, so the swap below is visible to the
     * caller.
     */
    private List<BluetoothDevice> listData;
    /**
     * MAC of the device to show first; empty or null leaves the order unchanged.
     */
    private String currentAddress;
    private MyAdapyerOnClick onClick;
    static class MyHolder extends RecyclerView.ViewHolder{
        public TextView item_btname;
        public LinearLayout item_layout;
        public TextView item_btstate;

        public MyHolder(View itemView) {
            super(itemView);
            item_btname = itemView.findViewById(R.id.item_btname);
            item_layout = itemView.findViewById(R.id.item_layout);
        }
    }
    public MyAdapter() {
    }
    /**
     * Example: devices [A,B,C] with current address of C; indexOf gives 2, swap yields [C,B,A]. If
     * the address is not found, indexOf returns 0 and the swap changes nothing.
     */
    public void setListData(List<BluetoothDevice> listData, String currentAddress) {
        this.currentAddress = currentAddress;
        if (!TextUtils.isEmpty(currentAddress) && listData != null && listData.size() > 0) {
            Collections.swap(listData, 0, indexOf(listData, this.currentAddress));
        }
        this.listData = listData;
        notifyDataSetChanged();
    }
    public void setOnClick(MyAdapyerOnClick onClick) {
        this.onClick = onClick;
    }
    public interface MyAdapyerOnClick {
        void myAdapterClick(int position);
    }

    /**
     * Same reordering as setListData, but without notifyDataSetChanged, since no view has drawn
     * the list yet.
     */
    public MyAdapter(List<BluetoothDevice> listData, String currentAddress) {
        this.currentAddress = currentAddress;
        if (!TextUtils.isEmpty(currentAddress) && listData != null && listData.size() > 0) {
            Collections.swap(listData, 0, indexOf(listData, this.currentAddress));
        }
        this.listData = listData;
    }

    /**
     * Returns the first index whose MAC equals address, or 0 when none match, so a missing device
     * is treated as already at the top.
     */
    private int indexOf(List<BluetoothDevice> listData, String address) {
        int r=0;
        for(int i=0;i<listData.size();i++){
            if(listData.get(i).getAddress().equals(address)){
                r = i;
                break;
            }
        }
        return r;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull  RecyclerView.ViewHolder holder, int position) {
        String name = listData.get(position).getName();
        String address = listData.get(position).getAddress();
        MyHolder myHolder = (MyHolder) holder;
        // Unnamed devices show their MAC instead of a blank row.
        myHolder.item_btname.setText(TextUtils.isEmpty(name) ? address : name);
        myHolder.item_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks repeat taps on this row. Binding the row again calls setOnClickListener,
                // which makes the view clickable again.
                v.setClickable(false);
                if(onClick!=null) {
                    // position is the value captured at bind time, so it is stale if the list
                    // changes without a rebind.
                    onClick.myAdapterClick(position);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        // Reports zero rows until a list has been set.
        int r=0;
        if(listData!=null){
            r=listData.size();
        }
        return r;
    }



}
