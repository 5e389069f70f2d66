package au.com.solroro.android.TimeRuler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Displays phoneNumber object details to view, can be numbers, names or both
 *
 */
public class ArrayAdapterPhoneNumber extends ArrayAdapter<PhoneNumber> {
	private ArrayList<PhoneNumber> numbers;
	/**
	 * Replaced by every new adapter and used to look up the Private string. The inflater, by
	 * contrast, stays from the first, taken from the application's context.
	 */
	private static Context context;
	private static LayoutInflater inflater;

	public ArrayAdapterPhoneNumber(Context context, int textViewResourceId, ArrayList<PhoneNumber> objects) {
		super(context, textViewResourceId, objects);
		numbers = objects;
		ArrayAdapterPhoneNumber.context = context;
		if(inflater == null){
			inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder vh = null;
        //try to make efficient
        if (row == null)
        {
            row = inflater.inflate(R.layout.item_number, parent, false);
            
            vh = new ViewHolder();
            vh.txtDesc = (TextView) row.findViewById(R.id.txtDesc);
            vh.txtNumber = (TextView) row.findViewById(R.id.txtNumber);
            row.setTag(vh);
        }
        else
        {
        	vh = (ViewHolder) row.getTag();
        }
        vh.txtDesc.setText(numbers.get(position).getDesc());
        String tel = numbers.get(position).getNumber();
        // A lone "*" is the stored marker shown as the Private string. A null number would throw
        // here.
        if(tel.length() == 1 && tel.equals("*")){
        	tel = context.getString(R.string.Private);
        }
        vh.txtNumber.setText(tel);
        return row;
    }

    static class ViewHolder
    {
        TextView txtDesc;
        TextView txtNumber;
    }

	
}
