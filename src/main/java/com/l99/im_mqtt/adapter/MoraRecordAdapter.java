/*
 * Shows a list of FingerRecord game records, one row each. setData or reflashData swaps in the
 * list, getView inflates or reuses a row, and initData fills it from the record. Only reflashData
 * tells the list view to redraw; setData just replaces the reference.
 */
package com.l99.im_mqtt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.l99.bedchat.R;
import com.l99.image2.Logger;
import com.l99.im_mqtt.bean.FingerRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MoraRecordAdapter  extends BaseAdapter{
    private Context context;
    private List<FingerRecord> fingerRecords;
    private SimpleDateFormat mSimpleDateFormat2 = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    private LayoutInflater inflater;

    public MoraRecordAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<FingerRecord> fingerRecords){
        this.fingerRecords = fingerRecords;
    }

    @Override
    public int getCount() {
        // A null list, before any setData call, counts as empty.
        return fingerRecords != null ? fingerRecords.size() : 0;
    }
    @Override
    public Object getItem(int position) {
        return fingerRecords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The fresh holder is replaced by the tagged one on recycled rows, so the findViewById
        // lookups run only once per inflated row.
        ViewHolder holder = new ViewHolder();
        FingerRecord fingerRecord = fingerRecords.get(position);
        if(convertView ==null){
            convertView = inflater.inflate(R.layout.list_mora_record_layer,null);
            holder.recordIcon = (ImageView)convertView.findViewById(R.id.mora_result_icon);
            holder.recordTitle = (TextView)convertView.findViewById(R.id.mora_record_title);
            holder.recordDesc = (TextView)convertView.findViewById(R.id.mora_record_desc);
            holder.recordTime = (TextView)convertView.findViewById(R.id.mora_record_time);
            holder.recordId = (TextView)convertView.findViewById(R.id.mora_record_id);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        initData(holder,fingerRecord);
        return convertView;
    }

    /**
     * A null record leaves the row as it was, which for a recycled row means the previous record's
     * content.
     */
    private void initData(ViewHolder holder,FingerRecord fingerRecord) {
        if(fingerRecord == null){
            return;
        }
        // The icon is picked by exact match on one of four result strings; any other value leaves
        // the icon's current background.
        if(fingerRecord.game_result.equals("平")){
            holder.recordIcon.setBackgroundResource(R.drawable.icon_ping_caiquanjilu);
        }else if(fingerRecord.game_result.equals("赢")){
            holder.recordIcon.setBackgroundResource(R.drawable.icon_ying_caiquanjilu);
        }else if(fingerRecord.game_result.equals("输")){
            holder.recordIcon.setBackgroundResource(R.drawable.icon_shu_caiquanjilu);
        }else if(fingerRecord.game_result.equals("返")){
            holder.recordIcon.setBackgroundResource(R.drawable.icon_fan_caiquanjilu);
        }
        Logger.i("l99","record.update_time===" + fingerRecord.update_time);
        holder.recordTime.setText(getTime(fingerRecord.update_time));
        holder.recordId.setText("猜拳ID：" + fingerRecord.game_id);
        // For this result the money description becomes the title and the description line is
        // hidden but keeps its space. Other results show both and set the line visible again,
        // because a recycled row may have hidden it.
        if(fingerRecord.game_result.equals("返")){
            holder.recordTitle.setText(fingerRecord.money_desc);
            holder.recordDesc.setVisibility(View.INVISIBLE);
        }else{
            holder.recordDesc.setText(fingerRecord.money_desc);
            holder.recordDesc.setVisibility(View.VISIBLE);
            holder.recordTitle.setText(fingerRecord.game_desc);
        }
    }

    /**
     * Parses the text with java.util.Date's String constructor and reformats it with the shared
     * formatter; null clears the time view to an empty string.
     */
    private String getTime(String time) {
            if (time!=null){
                return mSimpleDateFormat2.format(new Date(time));
            }else{
                return "";
            }
    }

    /**
     * Unlike setData, this also calls notifyDataSetChanged, so the list redraws with the new
     * records.
     */
    public void reflashData(List<FingerRecord> fingerRecords){
        this.fingerRecords = fingerRecords;
        notifyDataSetChanged();
    }

    class ViewHolder{
        ImageView recordIcon;
        TextView recordTitle;
        TextView recordDesc;
        TextView recordTime;
        TextView recordId;
    }
}
