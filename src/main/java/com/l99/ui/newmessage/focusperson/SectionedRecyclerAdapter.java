/*
 * Inserts section header rows into the list shown by a wrapped data adapter, so one RecyclerView
 * shows titled groups followed by their items. Section starts come from the data adapter as
 * positions in its own item list. setSections shifts each start by the number of headers before it
 * and keys each header by its final list position. Every list position is then either a header
 * found by that key or a data row, which toDataPosition translates back before calls are handed to
 * the data adapter. A data observer rebuilds the sections on each change so both lists stay in
 * step.
 */
package com.l99.ui.newmessage.focusperson;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SectionedRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final String TAG = "SectionedRecyclerAdap";
	private static final int INVALID_POSITION = -1;

	private final Context context;
	private LayoutInflater inflater;

	private int layoutId;
	private int textViewId;
	public FocusContactAdapter dataAdapter;

	/**
	 * Starts true; after the first data change it tracks whether the data adapter has any items,
	 * and while it is false the list reports no rows at all.
	 */
	private boolean hasSections = true;

	/**
	 * Headers keyed by their list position, which already counts the headers before them.
	 */
	private SparseArray<Section> sections = new SparseArray<>();
	/**
	 * Filled by setSections and read through getMappedPosition; it holds list positions of
	 * headers, so it is rebuilt whenever the sections change.
	 */
	private SparseArray<Integer> positionMap = new SparseArray<>();

	@SuppressLint("LongLogTag")
	public SectionedRecyclerAdapter(Context context, int layoutId, int textViewId, RecyclerView.Adapter dataAdapter) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.layoutId = layoutId;
		this.textViewId = textViewId;
		this.context = context;
		// The wrapped adapter must be a FocusContactAdapter, or this cast throws
		// ClassCastException.
		this.dataAdapter = (FocusContactAdapter) dataAdapter;
		loadSections(dataAdapter);

		// Each data change reloads all sections and redraws the whole list, since an inserted or
		// removed item shifts the position of every later header.
		this.dataAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver(){

			@Override
			public void onChanged() {
				hasSections = SectionedRecyclerAdapter.this.dataAdapter.getItemCount() > 0;
				loadSections(SectionedRecyclerAdapter.this.dataAdapter);
				notifyDataSetChanged();
				Log.d(TAG, "recOnchange");
			}

			@Override
			public void onItemRangeChanged(int positionStart, int itemCount) {
				hasSections = SectionedRecyclerAdapter.this.dataAdapter.getItemCount() > 0;
				loadSections(SectionedRecyclerAdapter.this.dataAdapter);
				notifyDataSetChanged();
				Log.d(TAG, "recOnchangeR");
			}
			@Override
			public void onItemRangeInserted(int positionStart, int itemCount) {
				hasSections = SectionedRecyclerAdapter.this.dataAdapter.getItemCount() > 0;
				loadSections(SectionedRecyclerAdapter.this.dataAdapter);
				notifyDataSetChanged();
				Log.d(TAG, "recOnchangeI");
			}

			@Override
			public void onItemRangeRemoved(int positionStart, int itemCount) {
				hasSections = SectionedRecyclerAdapter.this.dataAdapter.getItemCount() > 0;
				loadSections(SectionedRecyclerAdapter.this.dataAdapter);
				notifyDataSetChanged();
				Log.d(TAG,"recOnchangeRemove" + positionStart + "/" +  itemCount);
				// Only removals also broadcast a FocusChangedEvent on the default EventBus.
				EventBus.getDefault().post(new FocusChangedEvent(true));
			}
		});
	}

	private void loadSections(RecyclerView.Adapter dataAdapter) {
		if (dataAdapter instanceof SectionedRecyclerDelegate) {
			SectionedRecyclerDelegate delegate = (SectionedRecyclerDelegate) dataAdapter;
			setSections(delegate.getSections());
		} else {
			// Without a delegate the current sections are kept as they are.
			Log.d(TAG, "the base adapter not implements SectionedRecyclerDelegate, please call setSections first");
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// View type 0 is reserved for headers; data view types are shifted up by one in
		// getItemViewType and back down here, so the data adapter receives its own type values.
		if (viewType == 0) {
			View view = inflater.inflate(layoutId, parent, false);
			return new HeaderViewHolder(view, textViewId);
		}
		return dataAdapter.onCreateViewHolder(parent, viewType - 1);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Holders are recycled, so visibility is reset first to keep an earlier INVISIBLE state
		// from carrying over.
		holder.itemView.setVisibility(View.VISIBLE);
		if (isSectionHeader(position)) {
			HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
			headerViewHolder.titleView.setText(sections.get(position).title);
			return;
		}
		// With no sections loaded, data rows are bound as invisible placeholders.
		if(sections.size() == 0) {
			holder.itemView.setVisibility(View.INVISIBLE);
			return;
		}
		dataAdapter.onBindViewHolder(holder, toDataPosition(position));
	}



		@Override
	public int getItemViewType(int position) {
		if (isSectionHeader(position)) {
			return 0;
		}
		return dataAdapter.getItemViewType(toDataPosition(position)) + 1;
	}

	public Integer getMappedPosition(int i){
		Integer index = positionMap.get(i);
		Log.v(TAG, "origin position: "+i+" mapped position: "+index);
		return index;

	}

	public void setSections(List<Section> sections) {

		this.sections.clear();
		positionMap.clear();

		if (sections == null) {
			return;
		}

		// Sorts the caller's list in place by rawPosition, so the offset below grows in list
		// order.
		Collections.sort(sections, new Comparator() {
			public int compare(Object o, Object o1) {
				return compareSections((Section) o, (Section) o1);
			}


			public int compareSections(Section o, Section o1) {
				if(o.rawPosition == o1.rawPosition)
					return 0;
				return o.rawPosition < o1.rawPosition ? -1 : 1;
			}
		});

		// Example: raw starts 0 and 3 become list positions 0 and 4, because the second header
		// comes after one earlier header.
		int offset = 0; // offset caused by prior sections
		for (Section section : sections) {
			section.position = section.rawPosition + offset;
			this.sections.append(section.position, section);
			offset++;

			String title = section.title.toString();

			// letters A-Z map to 1..26, any other title to index 0
			if(title.charAt(0)>='A'&&title.charAt(0)<='Z'){
				positionMap.put(title.charAt(0)-'A'+1,section.position);
			}else {
				positionMap.put(0,0);
			}
		}
	}


	/**
	 * Subtracts the number of headers at or before the position; with headers at 0 and 4, list
	 * position 5 maps to data position 3 and position 2 to data position 1, while header positions
	 * return -1.
	 */
	public int toDataPosition(int position) {
		if (isSectionHeader(position)) {
			return INVALID_POSITION;
		}

		int offset = 0;
		for (int i = 0; i < sections.size(); i++) {
			if (sections.valueAt(i).position > position) {
				break;
			}
			--offset;
		}
		return position + offset;
	}

	public boolean isSectionHeader(int position) {
		return sections.get(position) != null;
	}

	@Override
	public long getItemId(int position) {
		if (isSectionHeader(position)) {
			// Header ids count down from Integer.MAX_VALUE by header index, so the second header
			// gets Integer.MAX_VALUE - 1.
			return Integer.MAX_VALUE - sections.indexOfKey(position);
		}
		return dataAdapter.getItemId(toDataPosition(position));
	}

	@Override
	public int getItemCount() {
		// Total rows are the data items plus one per header.
		return (hasSections ? dataAdapter.getItemCount() + sections.size() : 0);
	}

	public static class Section {
		/**
		 * rawPosition is where the section starts in the data adapter; position is set by
		 * setSections to the header's list position.
		 */
		int rawPosition;
		int position;
		CharSequence title;

		public Section(int firstPosition, CharSequence title) {
			this.rawPosition = firstPosition;
			this.title = title;
		}
	}

	public static class HeaderViewHolder extends RecyclerView.ViewHolder {
		public TextView titleView;

		public HeaderViewHolder(View view, int mTextViewId) {
			super(view);
			titleView = (TextView) view.findViewById(mTextViewId);
		}
	}

	public interface SectionedRecyclerDelegate {
		final static List<Section> sections = new ArrayList<Section>();

		List<Section> getSections();
	}

}
