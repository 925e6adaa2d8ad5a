package com.mivitra.taxidriver.client.core.selection;

import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.model.Receipt;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.utils.DateUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Wraps a linked adapter and inserts a section header row wherever the section text changes.
 * Positions here are flat positions that count both headers and items, and getLinkedPosition maps
 * an item position back to the linked adapter.
 */
public class SelectionAdapter extends BaseAdapter implements ListAdapter, AdapterView.OnItemClickListener{

    /**
     * Maps a flat position to header text. Each flat position is a key in exactly one of these two
     * maps. Keys are inserted in ascending order, and LinkedHashMap keeps that order, which the
     * early break in makeSectionInvisibleIfFirstInList relies on.
     */
    private Map<Integer, String> sectionPositions = new LinkedHashMap<Integer, String>();
    /**
     * Maps a flat position to the linked adapter's position.
     */
    private Map<Integer, Integer> itemPositions = new LinkedHashMap<Integer, Integer>();

    /**
     * Header views handed out by getView, keyed to the text they currently show.
     */
    private Map<View, String> currentViewSections = new HashMap<View, String>();
    private View transparentSectionView;
    private BaseAdapter linkedAdapter;
    private LayoutInflater mInflater;
    private AdapterView.OnItemClickListener linkedListener;
    private int viewTypeCount;

    public SelectionAdapter(LayoutInflater inflater , BaseAdapter adapter){
        linkedAdapter = adapter;
        mInflater = inflater;

        // Rebuilds the flat position maps whenever the linked adapter reports a change.
        linkedAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                updateSectionCache();
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
                updateSectionCache();
            }
        });

        // Builds the maps now, so getCount and positions are valid before any change notification.
        updateSectionCache();
    }

    /***
     * Checks if the provided position denotes the first item shown in the ListView and if so
     * ensures that any active section view is changed to a transparent view to ensure section
     * headers are not overlapping the first list item in view
     * @param firstVisibleItem the position in the list of the first item visible in the view
     */
    public void makeSectionInvisibleIfFirstInList(int firstVisibleItem) {
        // This is null when firstVisibleItem is not a header position; in that case every cached
        // header view is made visible.
        String section = getSectionName(firstVisibleItem);
        boolean alreadySetFirstSectionInvisible = false;

        // Only the first matching view met in HashMap order is hidden. Any other view with the
        // same text is shown.
        for(Map.Entry<View, String> itemView : currentViewSections.entrySet()) {

            //if this view represents the current section being changes
            if(itemView.getValue().equals(section) && !alreadySetFirstSectionInvisible) {
                itemView.getKey().setVisibility(View.INVISIBLE);
                alreadySetFirstSectionInvisible = true;
            }
            else {
                itemView.getKey().setVisibility(View.VISIBLE);
            }
        }

        //always replace current views even if they're not the same section. This ensures section
        //text is correct when notifyDataSetChanged is called
        for(Map.Entry<Integer, String> entry : sectionPositions.entrySet()) {
            // Stops at the first header after firstVisibleItem, so the transparent view ends with
            // the header text that covers the first visible row. For example, with headers at 0
            // and 5 and firstVisibleItem 7, it shows the header at 5.
            if(entry.getKey() > firstVisibleItem)
                break;

            setSectionText(entry.getValue(), getTransparentSectionView());
        }
    }

    /***
     * Recreates the cache of the sections and items mapping, uses the linked
     * adapter to decide the type of section
     */
    private synchronized void updateSectionCache()
    {
        // pointers
        int oPosition = 0;
        // The flat position counter, advanced once for each header and once for each item.
        int nPosition = 0;

        // update members
        sectionPositions.clear();
        itemPositions.clear();
        // Headers take one extra view type, index viewTypeCount-1, placed after the linked
        // adapter's types 0..n-1.
        viewTypeCount = 1 + linkedAdapter.getViewTypeCount();

        // temp vars
        String oSection = null;
        BaseAdapter adapter = linkedAdapter;
        int count = adapter.getCount();

        // iterate items
        for (oPosition = 0; oPosition < count; oPosition++)
        {
            Object element = adapter.getItem(oPosition);

            // Elements that are neither Receipt nor Book get no section and fall under the
            // preceding header, if any.
            String nSection = "";
            if(element instanceof Receipt){
                nSection = DateUtils.formatDateYY(((Receipt) element).getCompletedTime());
            }else if(element instanceof Book){
                if (!TextUtils.isEmpty(((Book) element).getPickUpTime())) {
                    nSection = mInflater.getContext().getString(R.string.reservation);
                }else{
                    nSection = mInflater.getContext().getString(R.string.on_demand);
                }
            }

            // set the section position and value if different
            if(!nSection.equals("")) {
                // A header is emitted only when the text differs from the last non-empty section.
                // Sections A, A, B give: 0 header A, 1 item0, 2 item1, 3 header B, 4 item2, for a
                // count of 5.
                if (!isTheSame(oSection, nSection)) {
                    sectionPositions.put(nPosition, nSection);

                    oSection = nSection;
                    nPosition++;
                }
            }

            // set the global position of the item
            itemPositions.put(nPosition, oPosition);
            nPosition++;
        }

    }

    /**
     * Checks if provided strings are the same. Treats nulls as equal.
     * @param s1 string 1
     * @param s2 string 2
     * @return true if the objects are the same (ie both null or .equals returns true
     */
    private boolean isTheSame(String s1, String s2) {
        return s1 == null ?
                    s2 == null
                :
                    s1.equals(s2);
    }

    /**
     * The linked call rebuilds the maps through the constructor's observer. Observers registered
     * on this adapter are held by the linked adapter, so the same call notifies them.
     */
    @Override
    public void notifyDataSetChanged() {
        linkedAdapter.notifyDataSetChanged();
        super.notifyDataSetChanged();
    }

    /**
     * <br>
     * @return a combination of linked adapter count with sections
     */
    @Override
    public synchronized int getCount()
    {
        // Equals the linked count plus the number of headers.
        return sectionPositions.size()+ itemPositions.size();
    }

    /**
     * <br>
     * @return the section view type for sections, otherwise the linked adapter view type
     */
    @Override
    public int getItemViewType(int position)
    {
        return isSection(position) ? viewTypeCount-1 : linkedAdapter.getItemViewType(getLinkedPosition(position));
    }

    /**
     * <br>
     * @return the view type count of the linked adapter, plus one for section view type
     */
    @Override
    public int getViewTypeCount()
    {
        return viewTypeCount;
    }

    /**
     * <br>
     * @return the linked adapter implementation of hasStableIds
     */
    @Override
    public boolean hasStableIds()
    {
        return linkedAdapter.hasStableIds();
    }

    /**
     * <br>
     * @return the linked adapter implementation of isEmpty
     */
    @Override
    public boolean isEmpty()
    {
        // An empty linked adapter yields no headers, so its answer also holds here.
        return linkedAdapter.isEmpty();
    }

    /**
     * <br>
     * The observer given is passed onto the linked adapter
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer)
    {
        linkedAdapter.registerDataSetObserver(observer);
    }

    /**
     * <br>
     * The observer given is passed onto the linked adapter
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer)
    {
        linkedAdapter.unregisterDataSetObserver(observer);
    }

    /**
     * <br>
     * @return the linked adapter implementation of areAllItemsEnabled
     */
    @Override
    public boolean areAllItemsEnabled()
    {
        return linkedAdapter.areAllItemsEnabled();
    }

    /**
     * <br>
     * @return true if is section or else linked adapter return value
     */
    @Override
    public boolean isEnabled(int position)
    {
        // Headers count as enabled, so taps on them reach onItemClick and sectionClicked.
        return isSection(position) || linkedAdapter.isEnabled(getLinkedPosition(position));
    }

    /**
     * <br>
     * @return the item, which is either a section title or belongs to the linked adapter
     */
    @Override
    public synchronized Object getItem(int position)
    {
        // Position must be in range. A position in neither map gives a null linked position, and
        // unboxing it throws.
        return isSection(position) ? sectionPositions.get(position) : linkedAdapter.getItem(getLinkedPosition(position));
    }

    protected Integer getLinkedPosition(int position)
    {
        return itemPositions.get(position);
    }

    public synchronized boolean isSection(int position)
    {
        return sectionPositions.containsKey(position);
    }

    @Override
    public long getItemId(int position)
    {
        // A header's id is the hash of its text, so headers with equal text share an id.
        return isSection(position) ? sectionPositions.get(position).hashCode() : linkedAdapter.getItemId(getLinkedPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The separate header view type keeps ListView from passing an item view as convertView
        // for a header.
        return isSection(position) ?  this.getSectionView(convertView, parent, sectionPositions.get(position)) : linkedAdapter.getView(getLinkedPosition(position), convertView, parent);
    }

    /***
     * Creates or updates the section at the current position
     *
     * @param convertView the recycled section View object, if any
     * @param parent the parent ViewGroup this View will be attached to
     * @param section the current section for this position
     * @return the updated section View
     */
    private View getSectionView(View convertView, ViewGroup parent, String section)
    {
        View theView = convertView;

        if (theView == null)
            theView = createNewSectionView(parent);

        setSectionText(section, theView);

        //cache the section views with their associated section text
        replaceSectionViewsInMaps(section, theView);

        return theView;
    }
    private View createNewSectionView(ViewGroup parent) {
        return mInflater.inflate(R.layout.selection_view, parent, false);
    }

    protected void setSectionText(String section, View sectionView) {

        TextView tv = (TextView) sectionView.findViewById(R.id.tvSelection);
        tv.setText(section);
    }

    /***
     * Maintain a reference to the views and their sections, replacing views if they're already
     * stored since the view may have previously held another section
     * @param section
     * @param theView
     */
    protected synchronized void replaceSectionViewsInMaps(String section, View theView) {

        //the view may already be stored with another section; if so replace it
        if(currentViewSections.containsKey(theView)) {
            currentViewSections.remove(theView);
        }

        currentViewSections.put(theView, section);
    }

    public synchronized View getTransparentSectionView()
    {
        // Inflated with no parent, so root layout params from the XML are not applied until the
        // caller attaches it.
        if (transparentSectionView == null)
            transparentSectionView = createNewSectionView(null);

        return transparentSectionView;
    }
    public synchronized String getSectionName(int position) {

        return isSection(position) ? sectionPositions.get(position) : null;
    }
    protected void sectionClicked()
    {

    }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (isSection(position))
        {
            sectionClicked();
        }
        else if (linkedListener != null)
        {
            // The linked listener gets the linked position, but the flat view and id unchanged.
            linkedListener.onItemClick(parent, view, getLinkedPosition(position), id);
        }

    }


    /**
     * Sets the listener which is capable of delegating calls to underlying listener
     *
     * @param linkedListener any {@link AdapterView.OnItemClickListener}
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener linkedListener)
    {
        this.linkedListener = linkedListener;
    }

}
