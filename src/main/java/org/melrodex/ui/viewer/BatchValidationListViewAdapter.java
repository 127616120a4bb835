/*
 * Feeds a list of BatchValidation results to a ListView, showing each entry's subject and a
 * localized success or failure label. The row count is taken once from the list in the
 * constructor, so items added to or removed from the list later are not reflected in getCount,
 * while getItem and getView read the live list.
 */
package org.melrodex.ui.viewer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obravik.sign.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BatchValidationListViewAdapter extends BaseAdapter {

    /**
     * Snapshot of the list size taken at construction; nothing else updates it.
     */
    int count;
    private Context context = null;
    private LayoutInflater inflater = null;
    private ArrayList<BatchValidation> list = new ArrayList<BatchValidation>();
    private String mSujectName;

    public BatchValidationListViewAdapter(Context context, ArrayList<BatchValidation> batchValilist) {
        this.context = context;
        this.list = batchValilist;
        count = batchValilist.size();
        inflater = LayoutInflater.from(context);

    }

    public BatchValidationListViewAdapter(Context context, ArrayList<BatchValidation> batchValilist, String sujectName) {
        this.context = context;
        this.list = batchValilist;
        count = batchValilist.size();
        inflater = LayoutInflater.from(context);
        mSujectName = sujectName;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int pos) {
        return list.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The position doubles as the id, so ids are not stable if the list order changes.
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BatchValiViewHolder holder = null;
        BatchValidation item;
        //批量校验
        if (null == holder) {
            holder = new BatchValiViewHolder();
            if (convertView == null) {
                // Inflating with a null parent means the row root's layout parameters from the XML
                // are not applied.
                convertView = inflater.inflate(R.layout.azt_batch_validation_list_item, null);
            }
            holder.num = (TextView) convertView.findViewById(R.id.num);
            holder.info = (TextView) convertView.findViewById(R.id.info);
            convertView.setTag(holder);
        } else {
            holder = (BatchValiViewHolder) convertView.getTag();
        }
        //判断是否有对应的数据,有才加载显示
        item=list.get(position);
        if (item!= null) {
            holder.num.setText(item.getSubject());
            String isValidation=item.getIsValidation();
            // Only the exact string "0" counts as success; any other value, including null or "1",
            // shows the failure text.
            if("0".equals(isValidation)) {
                isValidation = context.getString(R.string.verif_succeed);
            }else{
                isValidation= context.getString(R.string.verif_failure);
            }
            holder.info.setText(isValidation);
        }
        return convertView;
    }

    public void onClick(List<Map<String, Object>> listData, BatchValidationListViewAdapter mThumbnailsAdapter, int currentpagenum) {

    }

}
