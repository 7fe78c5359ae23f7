/*
 * List adapter that shows strings in a one-TextView row layout and supports keyword search through
 * its Filter. The displayed list is mObjects. On the first filtering pass that list is snapshotted
 * into mOriginalObjects: an empty query restores that snapshot, while a non-empty query searches
 * mTotalObjects, which must be supplied through setTotalObjects. While a snapshot exists, the add
 * methods append to it instead of the visible list, and replaceDisplayObjects drops it. mLock
 * guards these lists between the filter's background pass and UI-thread calls.
 */
package com.tencent.imsdk.android.help.imsdk.base.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.tencent.imsdk.android.help.imsdk.R;
import com.tencent.imsdk.android.tools.log.IMLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * filterable list adapter of text items
 */
public class FileAdapter extends BaseAdapter implements Filterable
{
	
	private LayoutInflater layoutInflaterInstance;
	private Context mContext;
	private ArrayList<String> mObjects;
	
	private final Object mLock = new Object();
	/**
	 * Volatile so the unlocked null check in performFiltering sees a snapshot created or cleared
	 * on another thread.
	 */
	private volatile ArrayList<String> mOriginalObjects;
	private ArrayList<String> mTotalObjects = null;
	
	private ValueFilter valueFilter;
	
	private String regularExpression = " ";
	
	/**
	 * constructor
	 * 
	 * @param context
	 * @param objects
	 */
	public FileAdapter(Context context, ArrayList<String> objects)
	{
		// A null context only logs, leaving mObjects and the inflater null; getCount and getItem
		// treat a null list as empty. A non-null list is kept by reference, so later clear and add
		// calls change the caller's list.
		if (null != context)
		{
			mContext = context;
			if (null != objects)
			{
				mObjects = objects;
			}
			else
			{
				mObjects = new ArrayList<String>();
			}
			
			layoutInflaterInstance = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		else
		{
			IMLogger.e("Context must not be null .");
		}
	}
	
	/**
	 * constructor
	 * 
	 * @param context
	 */
	public FileAdapter(Context context)
	{
		this(context, null);
	}
	
	@Override
	public int getCount()
	{
		if (null == mObjects)
		{
			return 0;
		}
		return mObjects.size();
	}
	
	@Override
	public String getItem(int position)
	{
		if (null == mObjects)
		{
			return null;
		}
		return mObjects.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so ids are not stable across filtering or replacement.
		return position;
	}
	
	/**
	 * Sets the regex used with String.split on the search query; the default single space turns
	 * "pay error" into two keys.
	 */
	public void setRegularExpress(String express)
	{
		regularExpression = express;
	}
	
	/**
	 * Dropping the snapshot makes the next filtering pass snapshot the new contents. A null
	 * collection still drops the snapshot and notifies, but leaves the shown items unchanged.
	 */
	public void replaceDisplayObjects(Collection<? extends String> objects)
	{
		synchronized (mLock)
		{
			if (mOriginalObjects != null)
			{
				mOriginalObjects.clear();
				mOriginalObjects = null;
			}
			if ((objects != null) && (mObjects != null))
			{
				mObjects.clear();
				mObjects.addAll(objects);
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * While a filter snapshot exists, the items go into it and appear only after a query is
	 * cleared, not on the currently filtered view.
	 */
	public void addDisplayObjects(Collection<? extends String> objects)
	{
		synchronized (mLock)
		{
			if (mOriginalObjects != null)
			{
				mOriginalObjects.addAll(objects);
			}
			else
			{
				mObjects.addAll(objects);
			}
		}
		notifyDataSetChanged();
	}
	
	public void addDisplayObjects(String... objects)
	{
		synchronized (mLock)
		{
			if (mOriginalObjects != null)
			{
				Collections.addAll(mOriginalObjects, objects);
			}
			else
			{
				Collections.addAll(mObjects, objects);
			}
		}
		notifyDataSetChanged();
	}
	
	public void setTotalObjects(ArrayList<String> objects)
	{
		mTotalObjects = objects;
	}
	
	/**
	 * True only when a non-empty full list has been set, which a non-empty query needs because it
	 * copies mTotalObjects.
	 */
	public boolean isReady4Seach()
	{
		if (null == mTotalObjects || mTotalObjects.size() == 0)
		{
			return false;
		}
		
		return true;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Inflates a row only when the list view has no recycled one to reuse.
		if (convertView == null)
		{
			convertView = layoutInflaterInstance.inflate(R.layout.imsdk_feedback_faq, null);
		}
		TextView questionTextView = IMViewHolder.get(convertView, R.id.feedback_faq_text);
		if (questionTextView != null)
		{
			questionTextView.setText(getItem(position));
		}
		else
		{
			IMLogger.e("TextView is null");
		}
		return convertView;
	}
	
	@Override
	public Filter getFilter()
	{
		// Created lazily and then reused, so every caller shares one filter.
		if (valueFilter == null)
		{
			valueFilter = new ValueFilter();
		}
		return valueFilter;
	}
	
	private class ValueFilter extends Filter
	{
		/**
		 * Runs on the Filter worker thread, so the shared lists are copied under mLock and the
		 * copies are searched. Keys are lowercased with the default locale and matched against
		 * lowercased items. For example, "Pay Error" gives keys "pay" and "error", so "Payment
		 * failed" matches. Consecutive separators yield an empty key, which every item contains.
		 */
		@Override
		protected FilterResults performFiltering(CharSequence key)
		{
			FilterResults results = new FilterResults();
			
			// Double-checked creation makes only one snapshot of the pre-filter list, even when
			// filtering passes overlap.
			if (mOriginalObjects == null)
			{
				synchronized (mLock)
				{
					if (mOriginalObjects == null)
					{
						mOriginalObjects = new ArrayList<String>(mObjects);
					}
				}
			}
			
			if (key == null || key.length() == 0)
			{
				ArrayList<String> list;
				synchronized (mLock)
				{
					list = new ArrayList<String>(mOriginalObjects);
				}
				results.values = list;
				results.count = list.size();
			}
			else
			{
				key = key.toString().toLowerCase();
				ArrayList<String> list;
				
				synchronized (mLock)
				{
					list = new ArrayList<String>(mTotalObjects);
				}
				
				final int count = list.size();
				final ArrayList<String> nlist = new ArrayList<String>();
				
				// an item matches when it contains any of the split search keys
				for (int i = 0; i < count; i++)
				{
					final String value = list.get(i);
					
					final String valueText = value.toLowerCase();
					
					final String[] searchKeys = key.toString().split(regularExpression);
					for (int j = 0; j < searchKeys.length; j++)
					{
						if (valueText.contains(searchKeys[j]))
						{
							nlist.add(value);
							break;
						}
					}
				}
				results.values = nlist;
				results.count = nlist.size();
			}
			return results;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results)
		{
			// Non-empty results trigger notifyDataSetChanged, empty ones notifyDataSetInvalidated.
			mObjects = (ArrayList<String>) results.values;
			if (results.count > 0)
			{
				notifyDataSetChanged();
			}
			else
			{
				notifyDataSetInvalidated();
			}
		}
		
	}
	
}
