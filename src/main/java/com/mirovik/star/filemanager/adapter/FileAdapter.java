/*
 * Backs a list of FileInfo rows. getView inflates or reuses a row layout through ViewHolder and
 * fills in the icon, name, size or time, and path. When grouping is on, it shows a header above a
 * row whose name initial, size band or date band differs from the row above. The list is held by
 * reference, so setFiles, updateFiles and the add, insert, replace, remove and clear calls act on
 * the caller's list. checkedCount is shared with CheckBoxClickListener, which updates it on taps
 * and reports them to the listener; selectAll, deselectAll, setFiles and updateFiles reset or
 * recount it.
 */
package com.mirovik.star.filemanager.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.util.DateUtil;
import com.mirovik.star.filemanager.util.PinyinHelper;
import com.mirovik.star.filemanager.util.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class FileAdapter extends BaseAdapter
{
    /**
     * Package-private so CheckBoxClickListener can call onReset and onToggle on it; it may be
     * null, which that class checks before each call.
     */
    com.mirovik.star.filemanager.task.StatusListener listener;
    private final String TAG = "FileAdapter";
    /**
     * Number of checked rows that have a file. It is package-private because CheckBoxClickListener
     * adds or subtracts one per tap. setFiles, updateFiles and deselectAll set it to zero, and
     * selectAll recounts it.
     */
    int checkedCount;
    private Context context;
    private List files;
    private LayoutInflater inflater;
    /**
     * Once lock sets it, nothing here clears it, and setGrouping then ignores every call.
     */
    private boolean locked;
    private boolean showCheckboxes;
    /**
     * grouped turns headers on. groupType picks the key: 1 for name initial, 2 for size band, 0
     * for date band, and any other value shows no header. groupDirection 1 takes the branch that
     * expects sizes or dates to grow down the list; any other value takes the branch that expects
     * them to shrink.
     */
    private boolean grouped;
    private int groupType;
    private int groupDirection;

    /**
     * Set on the first date-grouped getView and never reassigned, so day distances stay measured
     * from that moment for the adapter's life.
     */
    private Date today;
    /**
     * Date of the first file in list order that is a week or more old. It is computed lazily for
     * shrinking date grouping and cleared by setFiles and updateFiles, so each new list gets its
     * own.
     */
    private Date weekStartDate;
    /**
     * Size band edges in bytes, matching the header labels: 512000 is 500 × 1024 (500 KB), 1048576
     * is 1 MB and 5242880 is 5 MB.
     */
    private long smallSizeLimit;
    private long mediumSizeLimit;
    private long largeSizeLimit;

    public FileAdapter(Context context1)
    {
        showCheckboxes = true;
        grouped = false;
        groupType = 0;
        groupDirection = 0;
        weekStartDate = null;
        smallSizeLimit  = 512000;
        mediumSizeLimit = 1048576;
        largeSizeLimit = 5242880;

        context = context1;
        files = new ArrayList();
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        checkedCount = 0;
    }

    // Returns the date of the first file at least a week old, or now if there is none.
    private Date findFirstOlderThanWeek() {
        // Each file's day distance from now comes from DateUtil.daysBetween on the toLocaleString
        // text of both dates. Rows without a file, such as the back row, are skipped. The loop
        // stops at the first match, so on a newest-first list this is the newest file at least
        // seven days old.
        Date today1 = new Date(System.currentTimeMillis());
        Date date = null;

        Date d = null;

        for (Iterator iterator = files.iterator(); iterator.hasNext();) {
            FileInfo fileInfo = (FileInfo) iterator.next();
            if (fileInfo != null) {
                if (fileInfo.getFile() != null)  {
                    long fileLastModified = fileInfo.getFile().lastModified();
                    d = new Date(fileLastModified);
                    long betweenDays = com.mirovik.star.filemanager.util.DateUtil
                            .daysBetween(today1.toLocaleString(), d.toLocaleString());
                    if (betweenDays >=7) {
                        date = d;
                        break;
                    }
                }
            }
        }
        if (date != null) {
            return date;
        } else {
            return today1;
        }
    }

    public final void lock()
    {
        locked = true;
    }

    /**
     * Arguments arrive as type, direction, flag and are stored in that meaning. Nothing calls
     * notifyDataSetChanged here, so the new grouping shows on the next redraw.
     */
    public final void setGrouping(int k, int j, boolean b) {
        if (!locked) {
            this.groupDirection = j;
            this.groupType = k;
            this.grouped = b;
        }
    }

    public final void replaceItem(int i, FileInfo fileinfo)
    {
        // Only an upper bound is checked: an index at or past the end leaves the list unchanged
        // and skips the redraw.
        if (i < files.size())
        {
            files.set(i, fileinfo);
            notifyDataSetChanged();
        }
    }

    public final void addItem(FileInfo fileinfo)
    {
        synchronized (this)
        {
            files.add(fileinfo);
            notifyDataSetChanged();
        }
    }

    public final void setListener(com.mirovik.star.filemanager.task.StatusListener statuslistener)
    {
        listener = statuslistener;
    }

    /**
     * Swaps in the caller's list without copying and, unlike updateFiles, without
     * notifyDataSetChanged. It resets the checked count and the cached week start, but the checked
     * flags stored in the FileInfo objects are kept.
     */
    public final void setFiles(List list)
    {
        synchronized (this)
        {
            checkedCount = 0;
            files = list;
            weekStartDate = null;
        }
    }

    public final void setShowCheckboxes(boolean flag)
    {
        showCheckboxes = flag;
        notifyDataSetChanged();
    }

    public final boolean insertSorted(FileInfo fileinfo, Comparator comparator)
    {
        // Collections.binarySearch needs files already ordered by the same comparator. A miss
        // returns minus the insertion point minus one, so -3 becomes 2. A hit inserts at the
        // matching index, ahead of the equal item found.
        int i = Collections.binarySearch(files, fileinfo, comparator);
        if (i < 0)
        {
            i = i * -1 - 1;
        }
        synchronized (this)
        {
            files.add(i, fileinfo);
            notifyDataSetChanged();
        }
        // The result is always true; no path returns false.
        return true;
    }

    public final void clear()
    {
        // Empties the held list in place, which also empties any list a caller passed to setFiles
        // or updateFiles.
        synchronized (this)
        {
            if (files != null)
            {
                files.clear();
                notifyDataSetChanged();
            }
        }
    }

    /**
     * List.remove by object drops only the first item equal to the argument.
     */
    public final void removeItem(FileInfo fileinfo)
    {
        files.remove(fileinfo);
        notifyDataSetChanged();
    }

    public final void updateFiles(List list)
    {
        synchronized (this)
        {
            checkedCount = 0;
            files = list;
            weekStartDate = null;
            notifyDataSetChanged();
        }
    }

    /**
     * Drops both the context used for labels and the list, so getCount reports zero afterwards.
     * The list is cleared before it is dropped, so the caller's list is emptied too.
     */
    public final void release()
    {
        context = null;
        if (files != null)
        {
            files.clear();
            files = null;
        }
    }

    public final boolean containsItem(FileInfo fileinfo)
    {
        return files.contains(fileinfo);
    }

    /**
     * Does the same as clear.
     */
    public final void clearItems()
    {
        synchronized (this)
        {
            if (files != null)
            {
                files.clear();
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns the held list itself, so changes the caller makes show in the rows only after a
     * notifyDataSetChanged.
     */
    public final List getFiles()
    {
        return files;
    }

/**
 * Only rows with a file are checked and counted, so the back row never adds to checkedCount; for
 * example, a back row plus three files gives 3. The listener is not told.
 */
public final synchronized void selectAll()
{
    synchronized (this)
    {
    	checkedCount = 0;
        for (Iterator iterator = files.iterator(); iterator.hasNext();) {
            FileInfo fileinfo = (FileInfo) iterator.next();
            if (fileinfo != null) {
                if (fileinfo.getFile() != null)  {
                    checkedCount++;
                    fileinfo.setChecked(true);
                }
            }
        }
    }
    notifyDataSetChanged();
}

    /**
     * Unchecks every row with a file and zeroes checkedCount. As in selectAll, the listener is not
     * told.
     */
    public final synchronized void deselectAll()
    {
        synchronized (this)
        {
            for (Iterator iterator = files.iterator(); iterator.hasNext();)
            {
                FileInfo fileinfo = (FileInfo)iterator.next();
                if (fileinfo != null && fileinfo.getFile() != null)
            	{
                    fileinfo.setChecked(false);
            	}
            }

            checkedCount = 0;
        }
        notifyDataSetChanged();
    }

    public final int getCount()
    {
        // Returns 0 after release, when the list is null.
        return files != null ? files.size() : 0;
    }

    public final Object getItem(int i)
    {
        return files.get(i);
    }

    public final long getItemId(int i)
    {
        // The position doubles as the id, so an item's id changes when rows are inserted or
        // removed above it.
        return (long)i;
    }

    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        // Any exception while binding is logged, and the view is returned as far as it was filled.
        // For instance, name grouping fails on a name that is empty after trimming.
        try
        {
            ViewHolder viewholder;
            // A recycled row carries its ViewHolder as its tag; a new row is inflated and its
            // child views are looked up once here.
            if (view != null)
            {
                viewholder = (ViewHolder)view.getTag();
            } else
            {
                view = inflater.inflate(R.layout.fileitemlayout, null);
                viewholder = new ViewHolder(this);
                viewholder.separatorLayout = (RelativeLayout)view.findViewById(R.id.separatorRelativeLayout);
                viewholder.icon = (ImageView)view.findViewById(R.id.fileIcon);
                viewholder.nameText = (TextView)view.findViewById(R.id.fileText);
                viewholder.infoText = (TextView)view.findViewById(R.id.fileInfo);
                viewholder.checkBox = (CheckBox)view.findViewById(R.id.fileCheckbox);
                viewholder.separatorText = (TextView)view.findViewById(R.id.separatorTextView);
                viewholder.pathText = (TextView)view.findViewById(R.id.filePath); 
                view.setTag(viewholder);
            }
            
            // Each row is compared with the one above it. Row 0 is compared with itself, and
            // fileinfo == fileinfo1 then marks the start of a band in the branches below.
            int j = i - 1;
            if (j < 0) {
            	j = 0;
            }
            FileInfo fileinfo1 = (FileInfo)files.get(j);
            FileInfo fileinfo = (FileInfo)files.get(i);
            // Hidden first because a recycled row may still show the header of the row it held
            // before.
            viewholder.separatorLayout.setVisibility(android.view.View.GONE);
            // Rows with a file are bound fully. The back row, whose file is null, takes the branch
            // at the end, and any other row is returned without rebinding.
            if (fileinfo != null && fileinfo.getFile() != null) {
            	if (grouped) {
					// The first file under the back row, whose file is null, starts its band as the
					// top row does.
					if (fileinfo1.getFile() == null) {
						fileinfo1 = fileinfo;
					}
					// Name grouping reduces each of the two rows to a key taken from the first
					// character of its trimmed, lowercased name.
					if (this.groupType == 1) {
						char c1 = fileinfo1.getFile() != null ? fileinfo1.getFile()
								.getName().toLowerCase().trim().charAt(0) : ' ';
						char c = fileinfo.getFile().getName().toLowerCase().trim().charAt(0);
						String name = Character.toString(c).toLowerCase();
						String name1 = Character.toString(c1).toLowerCase();

						// A letter a to z is its own key and a digit becomes the digit label. A
						// character in the CJK range becomes its pinyin initial through
						// PinyinHelper, and anything else becomes the other label.
						if (name1 != null && !name1.matches("[a-z]+")) {
							if (name1.matches("[0-9]*")) {
								name1 = context.getString(R.string.digit);
							} else {
								if (name1.matches("[\\u4e00-\\u9fbf]+")) {
									name1 = Character.toString(PinyinHelper
											.getInitial(c1)).toLowerCase();
								} else {
									name1 = context.getString(R.string.other);
								}
							}
						}

						if (name != null && !name.matches("[a-z]+")) {
							if (name.matches("[0-9]*")) {
								name = context.getString(R.string.digit);
							} else {
								if (name.matches("[\\u4e00-\\u9fbf]+")) {
									name = Character.toString(PinyinHelper
											.getInitial(c)).toLowerCase();
								} else {
									name = context.getString(R.string.other);
								}
							}
						}

						// A header appears where the key changes or on a band's first row. For
						// example, a row named Beta under one named alpha has keys b and a, so it
						// shows the header B.
						if (name.equals(name1) && fileinfo != fileinfo1) {
							viewholder.separatorLayout.setVisibility(android.view.View.GONE);
						} else {
							viewholder.separatorLayout.setVisibility(android.view.View.VISIBLE);
							viewholder.separatorText.setText(name.toUpperCase());
						}
					} else if (this.groupType == 2) {
						// Size grouping has four bands: below 500 KB, 500 KB to 1 MB, 1 MB to 5
						// MB, and above 5 MB. The edges come from the size limit fields.
						long file1Size = 0;
						if (fileinfo1.getFile() != null) {
							file1Size = fileinfo1.getFile().length();
						}
						long file2Size = fileinfo.getFile().length();
						if (groupDirection == 1) {
							// The first row of the list is labelled with the band of its own size.
							if (fileinfo == fileinfo1) {
								viewholder.separatorLayout.setVisibility(android.view.View.VISIBLE);
		   						if (file2Size > largeSizeLimit) {
		   							viewholder.separatorText.setText(String.format("%s%s", context.getString(R.string.greater_than),"5M"));
		   						} else if (file2Size >= mediumSizeLimit && file2Size <= largeSizeLimit) {
		   							viewholder.separatorText.setText("1M-5M");
		   						} else if (file2Size >= smallSizeLimit && file2Size <= mediumSizeLimit) {
		   							viewholder.separatorText.setText("500KB-1M");
		   						} else if (file2Size < smallSizeLimit) {
		   							viewholder.separatorText.setText(String.format("%s%s", context.getString(R.string.less_than),"500KB"));
		   						}
							} else {
								// Growing sizes: a header shows where the row above sits in a
								// lower band than this one. For example, 400000 above 600000
								// passes the first test and shows 500K-1M.
								if (file1Size < smallSizeLimit && file1Size <= file2Size &&
										file2Size >= smallSizeLimit && file2Size <= mediumSizeLimit) {
									viewholder.separatorLayout.setVisibility(android.view.View.VISIBLE);
									viewholder.separatorText.setText("500K-1M");
								} else if (file1Size < mediumSizeLimit && file1Size <= file2Size &&
										file2Size >= mediumSizeLimit && file2Size <= largeSizeLimit) {
			   						viewholder.separatorLayout.setVisibility(android.view.View.VISIBLE);
			   						viewholder.separatorText.setText("1M-5M");
	   							} else if (file1Size < largeSizeLimit && file1Size <= file2Size &&
	   									file2Size > largeSizeLimit) {
	   								viewholder.separatorLayout.setVisibility(android.view.View.VISIBLE);
	   								viewholder.separatorText.setText(
	   										String.format("%s%s", context.getString(R.string.greater_than),"5M"));
	   							} else {
									viewholder.separatorLayout.setVisibility(android.view.View.GONE);
								}
							}
						} else {
							if (fileinfo == fileinfo1) {
								viewholder.separatorLayout.setVisibility(android.view.View.VISIBLE);
		   						if (file2Size > largeSizeLimit) {
		   							viewholder.separatorText.setText(String.format("%s%s", context.getString(R.string.greater_than),"5M"));
		   						} else if (file2Size >= mediumSizeLimit && file2Size <= largeSizeLimit) {
		   							viewholder.separatorText.setText("1M-5M");
		   						} else if (file2Size >= smallSizeLimit && file2Size <= mediumSizeLimit) {
		   							viewholder.separatorText.setText("500KB-1M");
		   						} else if (file2Size < smallSizeLimit) {
		   							viewholder.separatorText.setText(String.format("%s%s", context.getString(R.string.less_than), "500KB"));
		   						}
							} else {
								// Shrinking sizes: a header shows where the row above sits in a
								// higher band. For example, 6000000 above 2000000 passes the first
								// test and shows 1M-5M.
								if (file1Size > largeSizeLimit &&
										file1Size > file2Size &&
										file2Size >= mediumSizeLimit && file2Size <= largeSizeLimit) {
									viewholder.separatorLayout.setVisibility(android.view.View.VISIBLE);
									viewholder.separatorText.setText("1M-5M");
								} else if (file1Size > mediumSizeLimit &&
										file1Size >= file2Size &&
										file2Size >= smallSizeLimit && file2Size <= mediumSizeLimit) {
			   						viewholder.separatorLayout.setVisibility(android.view.View.VISIBLE);
			   						viewholder.separatorText.setText("500K-1M");
	   							} else if (file1Size > smallSizeLimit && file1Size >= file2Size &&
	   									file2Size < smallSizeLimit) {
	   								viewholder.separatorLayout.setVisibility(android.view.View.VISIBLE);
	   								viewholder.separatorText.setText(
	   										String.format("%s%s", context.getString(R.string.less_than),"500KB"));
	   							} else {
									viewholder.separatorLayout.setVisibility(android.view.View.GONE);
								}
							}
						}		
					} else if (this.groupType == 0) {
						// Date grouping: calDistance is this row's day distance from today as
						// DateUtil.daysBetween returns it, read by the labels as 0 for today and 1
						// for yesterday.
						long file2ltm = 0;

						Date file2Date = new Date(fileinfo.getFile().lastModified());
						if (fileinfo1.getFile() != null) {
							file2ltm = fileinfo1.getFile().lastModified();
						}
						Date file1Date = new Date(file2ltm);
						if (today == null) {
							today = new Date(System.currentTimeMillis());
						}
						long calDistance = DateUtil
								.daysBetween(today.toLocaleString(), file2Date.toLocaleString());

						if (groupDirection == 1) {
							// The first row is labelled by its own distance: 0, 1, 2, 3 to 6, or
							// anything else as earlier.
							if (fileinfo == fileinfo1) {
								if (calDistance == 0) {
									viewholder.separatorLayout.setVisibility(android.view.View.VISIBLE);
									viewholder.separatorText.setText(context.getString(R.string.today));
								} else if (calDistance == 1) {
									viewholder.separatorLayout.setVisibility(android.view.View.VISIBLE);
									viewholder.separatorText.setText(context.getString(R.string.yesterday));
								} else if (calDistance == 2) {
									viewholder.separatorLayout.setVisibility(android.view.View.VISIBLE);
									viewholder.separatorText
											.setText(context.getString(R.string.the_day_before_yesterday));
								} else if (calDistance >= 3 && calDistance <= 6) {
									viewholder.separatorLayout.setVisibility(android.view.View.VISIBLE);
									viewholder.separatorText.setText(context.getString(R.string.this_week));
								} else {
									viewholder.separatorLayout.setVisibility(android.view.View.VISIBLE);
									viewholder.separatorText.setText(context.getString(R.string.earlier));
								}
							} else {

								long file1Distance = DateUtil.daysBetween(today.toLocaleString(),
										file1Date.toLocaleString());
								long file2Distance = DateUtil.daysBetween(today.toLocaleString(),
										file2Date.toLocaleString());

								// Positive when the row above is older, as it is on a list whose
								// dates grow down the page.
								long distanceDiff = file1Distance - file2Distance;

								// A header marks where the days step into a newer band. For
								// example, 10 days above 4 days gives this week, and 3 above 1
								// gives yesterday.
								if (file1Distance > 7 && (file2Distance >= 3 && file2Distance <= 6)) {
									viewholder.separatorLayout.setVisibility(android.view.View.VISIBLE);
									viewholder.separatorText.setText(context.getString(R.string.this_week));
								} else if (distanceDiff > 0 && file2Distance == 2) {
									viewholder.separatorLayout.setVisibility(android.view.View.VISIBLE);
									viewholder.separatorText.setText(context
											.getString(R.string.the_day_before_yesterday));
								} else if (distanceDiff > 0 && file2Distance == 1) {
									viewholder.separatorLayout.setVisibility(android.view.View.VISIBLE);
									viewholder.separatorText.setText(context.getString(R.string.yesterday));
								} else if (distanceDiff > 0 && file2Distance == 0) {
									viewholder.separatorLayout.setVisibility(android.view.View.VISIBLE);
									viewholder.separatorText.setText(context.getString(R.string.today));
								} else {
									viewholder.separatorLayout.setVisibility(android.view.View.GONE);
								}
							}
						} else {
							// Computed once per list set through setFiles or updateFiles. Later
							// changes within that list do not move it.
							if (weekStartDate == null)
							{
								weekStartDate = findFirstOlderThanWeek();
							}
							if (fileinfo == fileinfo1) {
								if (calDistance == 0) {
									viewholder.separatorLayout.setVisibility(android.view.View.VISIBLE);
									viewholder.separatorText.setText(context.getString(R.string.today));
								} else if (calDistance == 1) {
									viewholder.separatorLayout.setVisibility(android.view.View.VISIBLE);
									viewholder.separatorText.setText(context.getString(R.string.yesterday));
								} else if (calDistance == 2) {
									viewholder.separatorLayout.setVisibility(android.view.View.VISIBLE);
									viewholder.separatorText
											.setText(context.getString(R.string.the_day_before_yesterday));
								} else if (calDistance >= 3 && calDistance < 7) {
									viewholder.separatorLayout.setVisibility(android.view.View.VISIBLE);
									viewholder.separatorText.setText(context.getString(R.string.this_week));
								} else {
									// Rows a week or more old share one header, placed only on a
									// row dated the same day as weekStartDate. For the first row
									// this holds when it is itself the first week-old file in list
									// order.
									long fileCountedFromWeekDistance = DateUtil
									.daysBetween(weekStartDate.toLocaleString(),
											file2Date.toLocaleString());
									if (fileCountedFromWeekDistance == 0) {
										viewholder.separatorLayout
												.setVisibility(android.view.View.VISIBLE);
										viewholder.separatorText.setText(context
												.getString(R.string.earlier));
									} else {
										viewholder.separatorLayout.setVisibility(android.view.View.GONE);
									}
								}
							} else {

								long file1Distance = DateUtil.daysBetween(today.toLocaleString(),
										file1Date.toLocaleString());
								long file2Distance = DateUtil.daysBetween(today.toLocaleString(),
										file2Date.toLocaleString());
								// Positive when this row is older than the one above, as on a
								// newest-first list.
								long distanceDiff = file2Distance - file1Distance;

								// The first week-old row below a newer one gets the earlier header
								// when it falls on the weekStartDate day. For example, rows 5 and
								// 9 days old, with weekStartDate from the 9-day file, give a diff
								// of 4 and the header.
								if (file2Distance >= 7 && distanceDiff > 0) {
									long fileCountedFromWeekDistance = DateUtil
											.daysBetween(weekStartDate.toLocaleString(),
													file2Date.toLocaleString());
									if (fileCountedFromWeekDistance == 0) {
										viewholder.separatorLayout
												.setVisibility(android.view.View.VISIBLE);
										viewholder.separatorText.setText(context
												.getString(R.string.earlier));
									} else {
										viewholder.separatorLayout.setVisibility(android.view.View.GONE);
									}
								} else if (distanceDiff <= 6 && distanceDiff >= 1
										&& file1Distance >= 0 && file1Distance < 3
										&& (file2Distance >= 3 && file2Distance < 7)) {
									// This week starts where the row above is 0 to 2 days old and
									// this one is 3 to 6; for example, 1 above 4 gives a diff of
									// 3.
									viewholder.separatorLayout.setVisibility(android.view.View.VISIBLE);
									viewholder.separatorText.setText(context.getString(R.string.this_week));
								} else if (distanceDiff > 0 && file2Distance == 2) {
									// A row that is older than the one above and at distance 2, 1
									// or 0 opens that day's band; for example, 1 above 2 gives the
									// day before yesterday.
									viewholder.separatorLayout.setVisibility(android.view.View.VISIBLE);
									viewholder.separatorText.setText(context
											.getString(R.string.the_day_before_yesterday));
								} else if (distanceDiff > 0 && file2Distance == 1) {
									viewholder.separatorLayout.setVisibility(android.view.View.VISIBLE);
									viewholder.separatorText.setText(context.getString(R.string.yesterday));
								} else if (distanceDiff > 0 && file2Distance == 0) {
									viewholder.separatorLayout.setVisibility(android.view.View.VISIBLE);
									viewholder.separatorText.setText(context.getString(R.string.today));
								} else {
									viewholder.separatorLayout.setVisibility(android.view.View.GONE);
								}
							}
						}
					}
            	}
                // Visibility and checked state are set on every bind, because recycled rows keep
                // whatever the previous row left.
                if (showCheckboxes)
                {
                    viewholder.checkBox.setVisibility(android.view.View.VISIBLE);
                } else
                {
                    viewholder.checkBox.setVisibility(android.view.View.GONE);
                }
                if (fileinfo.isChecked())
                {
                    viewholder.checkBox.setChecked(true);
                } else
                {
                    viewholder.checkBox.setChecked(false);
                }
                // A fresh listener on each bind ties taps to this row's FileInfo; the old listener
                // would update the FileInfo the recycled row showed before.
                viewholder.checkBox.setOnClickListener(new CheckBoxClickListener(this, viewholder, fileinfo));
                // A drawable on the FileInfo takes precedence over the resource index, which is
                // used only when positive.
                if (fileinfo.getIcon() != null)
                {
                    viewholder.icon.setImageDrawable(fileinfo.getIcon());
                } else
                if (fileinfo.getIndex() > 0)
                {
                    viewholder.icon.setImageResource(fileinfo.getIndex());
                }
                viewholder.nameText.setText(fileinfo.getFile().getName());
                // Directories show the time label and modification time. Files show their size,
                // formatted by Formatter.formatFileSize, and the modification time, separated by
                // two spaces.
                if (fileinfo.getFile().isDirectory())
                {
                    viewholder.infoText.setText((new StringBuilder(String.valueOf(context.getString(R.string.timestr)))).append(DateUtil.formatDateTime(fileinfo.getFile().lastModified())).toString());
                } else
                {
                    Strings.isEmpty(fileinfo.getDescription());
                    android.widget.TextView textview = viewholder.infoText;
                    String s = "%s  %s";
                    Object aobj[] = new Object[2];
                    aobj[0] = Formatter.formatFileSize(context, fileinfo.getFile().length());
                    aobj[1] = DateUtil.formatDateTime(fileinfo.getFile().lastModified());
                    textview.setText(String.format(s, aobj));
                }

                if (fileinfo != null && fileinfo.getFile() != null)
                {
                    viewholder.pathText.setText(fileinfo.getFile().getAbsolutePath()); 
                }

            } else
            if (fileinfo != null && fileinfo.getFile() == null && fileinfo.getIndex() == R.drawable.icon_back_selector)
            {
                // The back row is recognised by a null file and the back icon as its index. It
                // shows ..., its description and no checkbox, and clears the path a recycled row
                // may carry.
                viewholder.icon.setImageResource(R.drawable.icon_back_selector);
                viewholder.nameText.setText("...");
                viewholder.infoText.setText(fileinfo.getDescription());
                viewholder.infoText.setTextColor(0xff303030);
                viewholder.checkBox.setVisibility(android.view.View.GONE);
                viewholder.pathText.setText(""); 
            }
        }
        catch (Exception exception)
        {
            Log.e("FileAdapter", "Exception", exception);
        }
        return view;
    }

	/**
	 * Builds a new list of the checked FileInfo objects themselves, in list order. The back row is
	 * never included, since it has no file.
	 */
	public final ArrayList getCheckedFiles()
	{
		ArrayList arraylist = new ArrayList();
		for (Iterator iterator = files.iterator(); iterator.hasNext();) {
			FileInfo fileinfo = (FileInfo) iterator.next();
			if (fileinfo != null && fileinfo.getFile() != null && fileinfo.isChecked())
				arraylist.add(fileinfo);
		}

		return arraylist;
	}

}
