/*
 * RecyclerView adapter that lists Bluetooth devices, showing each row's name, or its address when
 * the name is null or empty. Whenever a list is supplied, the device stored in MyBluetooth is
 * swapped to position 0. A row is highlighted only while the singleton also holds a printer. Row
 * taps go by position to the MyAdapyerOnClick listener, which MyDialog uses to open a connection.
 */
package com.meltatia.myuniplugin;

import android.bluetooth.BluetoothDevice;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

public class MyAdapter extends RecyclerView.Adapter {

    private List<BluetoothDevice> listData;
    private MyAdapyerOnClick onClick;

    public MyAdapter(List<BluetoothDevice> listData){
        if(MyBluetooth.getInstance().getDevice()!=null&&listData!=null&&listData.size()>0) {
            // The swap happens in the caller's own list, so the caller's indices change as well;
            // indexOf relies on BluetoothDevice.equals, which compares addresses. Example: [A, B,
            // C] with B stored becomes [B, A, C].
            int selectItem = listData.indexOf(MyBluetooth.getInstance().getDevice());
            if (selectItem >= 0) {
                Collections.swap(listData, 0, selectItem);
            }
        }
        this.listData = listData;
    }

    public void setListData(List<BluetoothDevice> listData) {
        if(MyBluetooth.getInstance().getDevice()!=null&&listData!=null&&listData.size()>0) {
            int selectItem = listData.indexOf(MyBluetooth.getInstance().getDevice());
            if (selectItem >= 0) {
                Collections.swap(listData, 0, selectItem);
            }
        }
        this.listData = listData;
        // Rebinds every row so colours and order follow the new list.
        notifyDataSetChanged();
    }

    public void setOnClick(MyAdapyerOnClick onClick){
        this.onClick = onClick;
    }


    /**
     * Caches the name view and the row layout found in the inflated item view.
     */
    static class MyHolder extends RecyclerView.ViewHolder{
        public TextView item_btname;
        public TextView item_btstate;
        public LinearLayout item_layout;

        public MyHolder(View view){
            super(view);
            item_btname = view.findViewById(R.id.item_btname);
            item_layout = view.findViewById(R.id.item_layout);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout,parent,false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String name = listData.get(position).getName();
        String address = listData.get(position).getAddress();
        // Highlighting needs both a stored device and a printer. Every branch sets both colours,
        // because a recycled holder would otherwise keep the colours of its previous row.
        if(MyBluetooth.getInstance().getDevice()!=null&&MyBluetooth.getInstance().getPrinter()!=null){
            if(MyBluetooth.getInstance().getDevice().getAddress().equals(listData.get(position).getAddress())){
                ((MyHolder) holder).item_layout.setBackgroundColor(Color.rgb(17,144,248));
                ((MyHolder) holder).item_btname.setTextColor(Color.WHITE);
            }else{
                ((MyHolder) holder).item_layout.setBackgroundColor(Color.WHITE);
                ((MyHolder) holder).item_btname.setTextColor(Color.rgb(17,144,248));
            }
        }else{
            ((MyHolder) holder).item_layout.setBackgroundColor(Color.WHITE);
            ((MyHolder) holder).item_btname.setTextColor(Color.rgb(17,144,248));
        }
        ((MyHolder) holder).item_btname.setText(name == null || name.equals("") ?address: name);
        ((MyHolder) holder).item_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks a second tap on this row view. The row becomes clickable again when it is
                // rebound, because setOnClickListener makes a view clickable.
                view.setClickable(false);
                if(onClick!=null){
                    // position is the value captured when this row was bound.
                    onClick.myAdapterClick(position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        if(listData!=null) {
            return listData.size();
        }else{
            return 0;
        }
    }


    public interface MyAdapyerOnClick{
        void myAdapterClick(int position);
    }

}
